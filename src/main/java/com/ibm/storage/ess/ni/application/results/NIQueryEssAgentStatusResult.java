package com.ibm.storage.ess.ni.application.results;

/**
 * The status of the agent of a storage image.
 */
public interface NIQueryEssAgentStatusResult extends NIResult {
}
