package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The distribution of the extents of a volume over the tiers.
 */
public interface BeaconExtentDistQueryResult extends BeaconResult {
}
