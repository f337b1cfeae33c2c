/*
 * A beacon status result that forwards its success flag and code to the wrapped server status
 * query result it was built from.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;

/**
 * BeaconStatusQueryResult over the server's NIBeaconStatusQueryResult.
 */
public class BeaconStatusQueryResultImpl extends
    BeaconResultImpl implements BeaconStatusQueryResult {
  private static final long serialVersionUID = 1L;

  public BeaconStatusQueryResultImpl(NIBeaconStatusQueryResult result) {
    super(result);
  }
}
