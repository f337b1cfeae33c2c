/*
 * A beacon tier configuration result that forwards its success flag and code to the wrapped server
 * tier configuration query result.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierConfigurationQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;

/**
 * BeaconTierConfigurationQueryResult over the server's NIBeaconTierConfigQueryResult.
 */
public class BeaconTierConfigQueryResultImpl extends
    BeaconResultImpl implements BeaconTierConfigurationQueryResult {
  private static final long serialVersionUID = 1L;

  public BeaconTierConfigQueryResultImpl(NIBeaconTierConfigQueryResult result) {
    super(result);
  }
}
