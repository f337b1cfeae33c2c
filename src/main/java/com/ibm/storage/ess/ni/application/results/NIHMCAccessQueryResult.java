package com.ibm.storage.ess.ni.application.results;

/**
 * The access settings of an HMC.
 */
public interface NIHMCAccessQueryResult extends NIResult {
}
