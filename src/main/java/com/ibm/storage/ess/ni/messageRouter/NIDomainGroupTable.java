/*
 * A process-wide singleton mapping a domain group ID to a concurrent set of server names. Calling
 * putIfAbsent and then get lets concurrent adds to a new group share one set, and a repeated name
 * is stored only once.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The known nodes grouped by domain (the HMCs, the nodes of one storage facility).
 */
public class NIDomainGroupTable {
	private static final NIDomainGroupTable table = new NIDomainGroupTable();

	private final ConcurrentHashMap<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();

	private NIDomainGroupTable() {
	}

	public static NIDomainGroupTable getDomainGroupTable() {
		return table;
	}

	public void add(String domainGroupID, String essServerName) {
		groups.putIfAbsent(domainGroupID, ConcurrentHashMap.<String> newKeySet());
		groups.get(domainGroupID).add(essServerName);
	}
}
