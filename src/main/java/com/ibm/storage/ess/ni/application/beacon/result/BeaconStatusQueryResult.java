package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The assign status of a volume or of extents.
 */
public interface BeaconStatusQueryResult extends BeaconResult {
}
