/*
 * A beacon config result that delegates its success flag and code to the wrapped server config
 * result.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;

/**
 * BeaconConfigResult over the server's NIBeaconConfigResult.
 */
public class BeaconConfigResultImpl extends BeaconResultImpl implements BeaconConfigResult {
  private static final long serialVersionUID = 1L;

  public BeaconConfigResultImpl(NIBeaconConfigResult result) {
    super(result);
  }
}
