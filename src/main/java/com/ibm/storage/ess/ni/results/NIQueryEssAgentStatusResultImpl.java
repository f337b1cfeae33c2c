/*
 * Reports whether the agent of one storage server is online, next to the query's own success flag
 * and code, which the superclass keeps.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryEssAgentStatusResult;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * NIQueryEssAgentStatusResult implementation.
 */
public class NIQueryEssAgentStatusResultImpl extends NIResultImpl implements NIQueryEssAgentStatusResult {
	private static final long serialVersionUID = 1L;

	private NIStorageServerID server;

	private boolean online;

	public NIQueryEssAgentStatusResultImpl(boolean isSuccessful, long code, NIStorageServerID server, boolean online) {
		super(isSuccessful, code);
		this.server = server;
		this.online = online;
	}

	public NIStorageServerID getStorageServerID() {
		return server;
	}

	public boolean isAgentOnline() {
		return online;
	}

	/**
	 * The query status and the online flag are separate values, so a failed query still prints
	 * whichever online value it was built with.
	 */
	public String toString() {
		return super.toString() + "; server: " + server + "; agent " + (online ? "online" : "offline");
	}
}
