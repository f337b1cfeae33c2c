/*
 * With dual HMCs configured, the HMC number tells which console this enablement setting belongs
 * to.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * Whether system events are enabled, on which HMC, and whether two HMCs are configured.
 */
public interface NIHMCSystemEventEnablement extends NIResult {

  boolean isDualHMCsConfigured();

  int getHMC();

  boolean isSystemEventEnabled();
}
