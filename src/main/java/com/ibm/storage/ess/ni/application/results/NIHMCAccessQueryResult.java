/*
 * Pairs the HMC number with its access settings object, so one result describes one console.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;

/**
 * The access settings of an HMC.
 */
public interface NIHMCAccessQueryResult extends NIResult {

	int getHMC();

	NIHMCAccess getHMCAccess();
}
