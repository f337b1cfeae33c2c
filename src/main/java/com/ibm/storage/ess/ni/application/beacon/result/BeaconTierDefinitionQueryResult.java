package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The tiers defined in an extent pool.
 */
public interface BeaconTierDefinitionQueryResult extends BeaconResult {
}
