/*
 * Carries one recovery-tool request as three integers fixed at construction, with contains to test
 * option bits.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * A request of the recovery tool to the HMC's security synchronizer. Packet type 0 is a security
 * request; its request types are 2 (reset the default accounts), 3 (resynchronize with the peer)
 * and 7 (deactivate the warning and error system events). The options are bit flags: 1 force
 * (change the local repository only), 2 the admin account, 4 the secadmin account.
 */
public class NIRecoveryToolPacket implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int packetType;
	private final int requestType;
	private final int options;

	public NIRecoveryToolPacket(int packetType, int requestType, int options)
	{
		this.packetType = packetType;
		this.requestType = requestType;
		this.options = options;
	}

	public int getPacketType()
	{
		return packetType;
	}

	public int getRequestType()
	{
		return requestType;
	}

	public int getOptions()
	{
		return options;
	}

	/**
	 * Whether every bit of the flag is set in this packet's options.
	 */
	public boolean contains(int flag)
	{
		// Example: options 5, which is force plus the secadmin account, contain 1 and 4 but not 2.
		return contains(options, flag);
	}

	/**
	 * Whether every bit of the flag is set in the options; contains(6, 2) and contains(6, 6) are
	 * true, contains(2, 6) is false.
	 */
	public static boolean contains(int options, int flag)
	{
		// Masks the options with the flag and compares the result with the whole flag, so a flag
		// of several bits needs all of them; a flag of 0 is always contained.
		return (options & flag) == flag;
	}
}
