/*
 * Pairs a storage server ID with one online flag, so each result describes a single server.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * The status of the agent of a storage image.
 */
public interface NIQueryEssAgentStatusResult extends NIResult {

	NIStorageServerID getStorageServerID();

	/**
	 * Whether the HMC reaches the command agent of the storage server.
	 */
	boolean isAgentOnline();
}
