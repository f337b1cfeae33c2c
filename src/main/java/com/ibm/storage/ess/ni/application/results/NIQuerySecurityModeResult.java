/*
 * Pairs the HMC number with its mode, giving one result per console.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The security mode of an HMC.
 */
public interface NIQuerySecurityModeResult extends NIResult {

	int getHMC();

	/**
	 * One of the SECURITY_MODE constants of NIDomainService.
	 */
	int getSecurityMode();
}
