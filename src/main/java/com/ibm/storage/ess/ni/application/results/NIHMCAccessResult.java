/*
 * Adds only the HMC number; the outcome itself comes from NIResult.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of an HMC access (firewall) request on an HMC.
 */
public interface NIHMCAccessResult extends NIResult {

  int getHMC();
}
