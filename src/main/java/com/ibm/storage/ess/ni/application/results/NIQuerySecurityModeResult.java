package com.ibm.storage.ess.ni.application.results;

/**
 * The security mode of an HMC.
 */
public interface NIQuerySecurityModeResult extends NIResult {
}
