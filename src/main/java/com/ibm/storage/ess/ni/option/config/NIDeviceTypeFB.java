/*
 * Singleton device type for FB; the private constructor keeps Option the one instance made in
 * code, compared by identity.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Device type: FB (fixed block).
 */
public final class NIDeviceTypeFB extends NIDeviceType
{
	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeFB Option = new NIDeviceTypeFB();

	private NIDeviceTypeFB()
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
