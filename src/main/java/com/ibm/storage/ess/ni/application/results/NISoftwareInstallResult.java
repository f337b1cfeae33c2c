/*
 * Tells through getHMC, as an int, which HMC the install ran on.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a software install on an HMC.
 */
public interface NISoftwareInstallResult extends NIResult {

  int getHMC();
}
