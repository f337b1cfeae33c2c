package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of starting or stopping the remote support VPN on an HMC.
 */
public interface NIVPNResult extends NIResult {
}
