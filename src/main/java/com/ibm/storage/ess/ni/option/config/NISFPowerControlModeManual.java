/*
 * A stateless option value with exactly one instance, the static Option field; the private
 * constructor stops new instances and readResolve maps deserialized copies back onto it, so ==
 * comparisons work.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Power control mode manual: the facility is powered on and off from the console only (manualPowerOn, manualPowerOff).
 */
public final class NISFPowerControlModeManual extends NISFPowerControlMode
{
	private static final long serialVersionUID = 1L;

	public static final NISFPowerControlModeManual Option = new NISFPowerControlModeManual();

	private NISFPowerControlModeManual()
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
