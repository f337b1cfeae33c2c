/*
 * Wraps one immutable boolean that is serialized to the peer HMC, which reads it through
 * isAlternateConfigured.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * Tells the peer HMC whether the sender now has an alternate (peer) HMC configured, so that the
 * peer sets or clears its own alternate.
 */
public class NIServerConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean alternateConfigured;

	public NIServerConfiguration(boolean alternateConfigured)
	{
		this.alternateConfigured = alternateConfigured;
	}

	public boolean isAlternateConfigured()
	{
		return alternateConfigured;
	}
}
