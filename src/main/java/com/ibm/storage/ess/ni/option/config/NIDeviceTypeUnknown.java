/*
 * Singleton device type meaning not known; it carries no fields, so only its class, printed by
 * toString, tells it apart.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Device type: not known.
 */
public final class NIDeviceTypeUnknown extends NIDeviceType
{
	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeUnknown Option = new NIDeviceTypeUnknown();

	private NIDeviceTypeUnknown()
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
