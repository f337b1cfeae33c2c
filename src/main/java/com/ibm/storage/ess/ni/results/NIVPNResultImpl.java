/*
 * Serves as both the start/stop result and the query result for the VPN: the base flag and code
 * plus a connected flag. The constructor sets that flag apart from success, so a successful query
 * can still report false.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;

/**
 * The outcome of a remote support VPN request on an HMC: of starting or stopping it, or of a
 * query, which also tells whether the VPN is up.
 */
public class NIVPNResultImpl extends NIResultImpl implements NIVPNResult, NIVPNQueryResult {
  private static final long serialVersionUID = 1L;

  private boolean connected;

  public NIVPNResultImpl(boolean isSuccessful, long code, boolean connected) {
    super(isSuccessful, code);
    this.connected = connected;
  }

  public boolean isConnected() {
    return connected;
  }

  public String toString() {
    return super.toString() + "; connected: " + connected;
  }
}
