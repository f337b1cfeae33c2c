/*
 * Immutable value pairing a channel number with a node name; equals and hashCode both accept a
 * null name, so addresses work as map keys and compare by value after serialization.
 */
package com.ibm.storage.ess.ni.messageRouter.common;

import java.io.Serializable;

/**
 * The address of a message router channel: a process channel number on a named node (for example
 * channel 2 on "HMC1"). Travels inside messages and commands, and is used as a key.
 */
public class NIMessageRouterAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int processChannelID;
	private final String essServerName;

	public NIMessageRouterAddress(int processChannelID, String essServerName) {
		this.processChannelID = processChannelID;
		this.essServerName = essServerName;
	}

	public int getProcessChannelID() {
		return processChannelID;
	}

	public String getEssServerName() {
		return essServerName;
	}

	public boolean equals(Object o) {
		if ( !(o instanceof NIMessageRouterAddress) )
			return false;
		NIMessageRouterAddress a = (NIMessageRouterAddress) o;
		return processChannelID == a.processChannelID
				&& (essServerName == null ? a.essServerName == null : essServerName.equals(a.essServerName));
	}

	public int hashCode() {
		// For example, channel 2 on a name whose hashCode is h hashes to 62 + h; a null name
		// contributes 0.
		return 31 * processChannelID + (essServerName == null ? 0 : essServerName.hashCode());
	}

	/**
	 * Printed in the router's trace and in audit log records: node name and channel.
	 */
	public String toString() {
		// A null name prints as "null", for example "null:2".
		return essServerName + ":" + processChannelID;
	}
}
