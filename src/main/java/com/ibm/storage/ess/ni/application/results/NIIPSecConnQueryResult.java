package com.ibm.storage.ess.ni.application.results;

/**
 * The IPSec connections of an HMC.
 */
public interface NIIPSecConnQueryResult extends NIResult {
}
