/*
 * A stateless option value with exactly one instance, the static Option field; the private
 * constructor stops new instances and readResolve maps deserialized copies back onto it, so ==
 * comparisons work.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Power control mode automatic: the console powers the facility on and off on its own schedule.
 */
public final class NISFPowerControlModeAutomatic extends NISFPowerControlMode
{
	private static final long serialVersionUID = 1L;

	public static final NISFPowerControlModeAutomatic Option = new NISFPowerControlModeAutomatic();

	private NISFPowerControlModeAutomatic()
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
