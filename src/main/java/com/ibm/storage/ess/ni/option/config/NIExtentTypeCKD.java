/*
 * Singleton extent type for CKD; matched by identity against Option, and toString prints
 * "NIExtentTypeCKD".
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Extent type: CKD.
 */
public final class NIExtentTypeCKD extends NIExtentType
{
	private static final long serialVersionUID = 1L;

	public static final NIExtentTypeCKD Option = new NIExtentTypeCKD();

	private NIExtentTypeCKD()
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
