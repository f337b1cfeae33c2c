/*
 * A beacon extent-distribution result that delegates its success flag and code to the wrapped
 * server result, which it keeps for serialization.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconExtentDistQueryResult;

/**
 * BeaconExtentDistQueryResult over the server's NIBeaconExtentDistQueryResult.
 */
public class BeaconExtentDistQueryResultImpl extends
    BeaconResultImpl implements BeaconExtentDistQueryResult {
  private static final long serialVersionUID = 1L;

  public BeaconExtentDistQueryResultImpl(NIBeaconExtentDistQueryResult result) {
    super(result);
  }
}
