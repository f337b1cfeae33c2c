package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The outcome of a beacon assign, unassign or reset request.
 */
public interface BeaconConfigResult extends BeaconResult {
}
