/*
 * A beacon tier definition result that forwards its success flag and code to the wrapped server
 * tier definition query result.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierDefinitionQueryResult;

/**
 * BeaconTierDefinitionQueryResult over the server's NIBeaconTierDefinitionQueryResult.
 */
public class BeaconTierDefinitionQueryResultImpl extends
    BeaconResultImpl implements BeaconTierDefinitionQueryResult {
  private static final long serialVersionUID = 1L;

  public BeaconTierDefinitionQueryResultImpl(NIBeaconTierDefinitionQueryResult result) {
    super(result);
  }
}
