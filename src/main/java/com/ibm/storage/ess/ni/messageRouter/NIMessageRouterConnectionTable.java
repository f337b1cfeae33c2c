/*
 * A process-wide singleton over a concurrent map from node name to connection. get, add and remove
 * are single map calls with no further lock; the two changeName methods are synchronized only with
 * each other.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open outgoing connections of this router, by node name.
 */
public class NIMessageRouterConnectionTable {
	private static final NIMessageRouterConnectionTable table = new NIMessageRouterConnectionTable();

	private final ConcurrentHashMap<String, NIMessageRouterConnection> connections = new ConcurrentHashMap<String, NIMessageRouterConnection>();

	private NIMessageRouterConnectionTable() {
	}

	public static NIMessageRouterConnectionTable getConnectionTable() {
		return table;
	}

	public NIMessageRouterConnection get(String essServerName) {
		return connections.get(essServerName);
	}

	public void add(NIMessageRouterConnection connection) {
		// A second connection with the same key replaces the first, and nothing here closes the
		// one replaced.
		connections.put(connection.getKey(), connection);
	}

	public NIMessageRouterConnection remove(String essServerName) {
		return connections.remove(essServerName);
	}

	/**
	 * Files the connection whose node is now called name under that name.
	 */
	public synchronized void changeName(String name) {
		for ( Map.Entry<String, NIMessageRouterConnection> e : connections.entrySet() ) {
			// Finds an entry filed under a different key whose connection now reports name, moves
			// it under name and stops after the first such entry.
			if ( name.equals(e.getValue().getKey()) && !name.equals(e.getKey()) ) {
				connections.remove(e.getKey());
				connections.put(name, e.getValue());
				return;
			}
		}
	}

	public synchronized void changeName(String oldName, String newName) {
		NIMessageRouterConnection connection = connections.remove(oldName);
		if ( connection != null )
			connections.put(newName, connection);
	}
}
