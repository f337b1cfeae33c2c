/*
 * Returns the matching volume group IDs as an array, next to the NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * The volume groups that hold given volumes.
 */
public interface NIQueryVolumeGroupResult extends NIResult {
  NIVolumeGroupID[] getVolumeGroupIDs();
}
