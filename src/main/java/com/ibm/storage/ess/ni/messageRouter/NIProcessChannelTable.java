/*
 * Process-wide singleton mapping process channel numbers to registered channels, with atomic add
 * and remove so that concurrent callers keep one channel per number.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The process channels registered in this process, by channel number.
 */
public class NIProcessChannelTable {
	private static final NIProcessChannelTable table = new NIProcessChannelTable();

	private final ConcurrentHashMap<Integer, NIMessageRouterChannel> channels = new ConcurrentHashMap<Integer, NIMessageRouterChannel>();

	private NIProcessChannelTable() {
	}

	public static NIProcessChannelTable getProcessChannelTable() {
		return table;
	}

	public NIMessageRouterChannel get(int processChannelID) {
		return channels.get(Integer.valueOf(processChannelID));
	}

	/** @return false when the number is already taken */
	boolean add(NIMessageRouterChannel channel) {
		return channels.putIfAbsent(Integer.valueOf(channel.getProcessChannelID()), channel) == null;
	}

	void remove(NIMessageRouterChannel channel) {
		// The two-argument remove deletes only while the number still maps to this very channel,
		// so a stale channel cannot unregister a newer one.
		channels.remove(Integer.valueOf(channel.getProcessChannelID()), channel);
	}
}
