/*
 * Singleton device type for CKD; stateless, matched by identity against Option, and toString
 * prints "NIDeviceTypeCKD".
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Device type: CKD (count key data).
 */
public final class NIDeviceTypeCKD extends NIDeviceType
{
	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeCKD Option = new NIDeviceTypeCKD();

	private NIDeviceTypeCKD()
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
