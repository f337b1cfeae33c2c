package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The extents and capacity of one tier of an extent pool.
 */
public interface BeaconTierConfigurationQueryResult extends BeaconResult {
}
