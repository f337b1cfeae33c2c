package com.ibm.storage.ess.ni.application.results;

/**
 * The state of the remote support VPN on an HMC.
 */
public interface NIVPNQueryResult extends NIResult {

  /**
   * @return true when the VPN to the support centre is up
   */
  boolean isConnected();
}
