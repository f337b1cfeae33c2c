/*
 * Process-wide singleton map of routing entries keyed by node name; add replaces any entry with
 * the same name, and get treats a null name as absent because ConcurrentHashMap rejects null keys.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The nodes this router can reach, by node name.
 */
public class NIRoutingTable {
	private static final NIRoutingTable table = new NIRoutingTable();

	private final ConcurrentHashMap<String, NIRoutingTableEntry> entries = new ConcurrentHashMap<String, NIRoutingTableEntry>();

	private NIRoutingTable() {
	}

	public static NIRoutingTable getRoutingTable() {
		return table;
	}

	public NIRoutingTableEntry get(String essServerName) {
		return essServerName == null ? null : entries.get(essServerName);
	}

	public void add(NIRoutingTableEntry entry) {
		entries.put(entry.getKey(), entry);
	}
}
