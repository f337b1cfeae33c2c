/*
 * Describes one remote node: its name, a group id derived from the name, its two addresses, and
 * per-network online flags and last-seen times. update refreshes the addresses from a newer
 * announcement and stamps the network it was heard on. getConnection tries the primary network,
 * then the secondary one, and marks each online or offline by whether it connected. The mutable
 * fields are volatile so that readers on other threads see the latest values without locking.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One node of the routing table, made from its broadcast message: name, addresses, domain group,
 * and whether each of its two networks is online (last seen at the time stamps).
 */
public class NIRoutingTableEntry {
	private final String essServerName;
	private final String domainGroupID;
	private volatile InetAddress primaryIP;
	private volatile InetAddress secondaryIP;
	/**
	 * Both flags start false and are changed only by getConnection and the public setters.
	 */
	private volatile boolean essOnline;
	private volatile boolean secondaryEssOnline;
	/**
	 * Wall-clock milliseconds of the last primary connection or primary announcement; 0 until the
	 * first one.
	 */
	private volatile long timeStamp;
	private volatile long secondaryTimeStamp;

	public NIRoutingTableEntry(NIBroadcastMessage message) throws UnknownHostException {
		essServerName = message.getServerName();
		// the node number is the last character of the name (HMC1/HMC2, <ESS>0/<ESS>1)
		domainGroupID = essServerName.length() > 1 ? essServerName.substring(0, essServerName.length() - 1) : essServerName;
		primaryIP = message.getPrimaryIP();
		secondaryIP = message.getSecondaryIP();
	}

	public String getKey() {
		return essServerName;
	}

	public String getEssServerName() {
		return essServerName;
	}

	public String getDomainGroupID() {
		return domainGroupID;
	}

	public InetAddress getPrimaryIP() {
		return primaryIP;
	}

	/** null when the node has no secondary network */
	public InetAddress getSecondaryIP() {
		return secondaryIP;
	}

	public boolean isEssOnline() {
		return essOnline;
	}

	public boolean isSecondaryEssOnline() {
		return secondaryEssOnline;
	}

	public void setEssOnline() {
		essOnline = true;
	}

	public void setEssOffline() {
		essOnline = false;
	}

	public void setSecondaryEssOnline() {
		secondaryEssOnline = true;
	}

	public void setSecondaryEssOffline() {
		secondaryEssOnline = false;
	}

	public void updateTimeStamp() {
		timeStamp = System.currentTimeMillis();
	}

	public void updateSecondaryTimeStamp() {
		secondaryTimeStamp = System.currentTimeMillis();
	}

	/**
	 * Takes the addresses of a newer announcement of the same node, heard on the primary or the
	 * secondary network.
	 */
	public void update(NIRoutingTableEntry newEntry, boolean primary) {
		// Both addresses are taken whichever network carried the announcement; only the choice of
		// time stamp depends on it.
		primaryIP = newEntry.getPrimaryIP();
		secondaryIP = newEntry.getSecondaryIP();
		if ( primary )
			updateTimeStamp();
		else
			updateSecondaryTimeStamp();
	}

	/**
	 * Opens a new connection to the node, on the primary network first, else on the secondary one,
	 * and records which network answered. null when neither does.
	 */
	public NIMessageRouterConnection getConnection() {
		if ( primaryIP != null ) {
			// Each call builds and opens a fresh connection; nothing here caches or closes earlier
			// ones, so the caller owns the one returned.
			NIMessageRouterSocketConnection connection = new NIMessageRouterSocketConnection(this, true);
			if ( connection.open() ) {
				setEssOnline();
				updateTimeStamp();
				return connection;
			}
			// The primary is marked offline before the fallback; when the primary answers, the
			// secondary flag and stamp stay as they were.
			setEssOffline();
		}
		if ( secondaryIP != null ) {
			NIMessageRouterSocketConnection connection = new NIMessageRouterSocketConnection(this, false);
			if ( connection.open() ) {
				setSecondaryEssOnline();
				updateSecondaryTimeStamp();
				return connection;
			}
			setSecondaryEssOffline();
		}
		return null;
	}

	/**
	 * Printed in the routing trace when an entry is added.
	 */
	public String toString() {
		return "NIRoutingTableEntry[" + essServerName + " group=" + domainGroupID
				+ " primary=" + (primaryIP == null ? "-" : primaryIP.getHostAddress()) + (essOnline ? " online" : " offline")
				+ " secondary=" + (secondaryIP == null ? "-" : secondaryIP.getHostAddress()) + (secondaryEssOnline ? " online" : " offline")
				+ " seen=" + timeStamp + "/" + secondaryTimeStamp + "]";
	}
}
