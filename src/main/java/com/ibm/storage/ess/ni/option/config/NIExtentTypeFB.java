/*
 * Singleton extent type for FB; the private constructor leaves Option the only instance built in
 * code, compared by identity.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Extent type: FB.
 */
public final class NIExtentTypeFB extends NIExtentType
{
	private static final long serialVersionUID = 1L;

	public static final NIExtentTypeFB Option = new NIExtentTypeFB();

	private NIExtentTypeFB()
	{
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return Option;
	}
}
