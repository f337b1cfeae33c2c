/*
 * The only constructor is private, so the class is never instantiated, and it holds no state or
 * behaviour.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.beacon;

/**
 * The beacon status query of this node has no reply to build from; the class gives its name to
 * the log the beacon result builders share.
 */
public final class NIBeaconStatusQueryResultBuilder
{
	private NIBeaconStatusQueryResultBuilder()
	{
	}
}
