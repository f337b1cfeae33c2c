/*
 * A stateless option value with exactly one instance, the static Option field; the private
 * constructor stops new instances and readResolve maps deserialized copies back onto it, so ==
 * comparisons hold.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Power control mode remote: the facility is powered on and off by the hosts attached to it.
 */
public final class NISFPowerControlModeRemote extends NISFPowerControlMode
{
	private static final long serialVersionUID = 1L;

	public static final NISFPowerControlModeRemote Option = new NISFPowerControlModeRemote();

	private NISFPowerControlModeRemote()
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
