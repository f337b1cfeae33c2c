/*
 * Wraps the NIVolumeGroupMap of the queried group, next to the NIResult success flag and code.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;

/**
 * The volume map of a volume group: the volume at each LUN position.
 */
public interface NIVolumeMapQueryResult extends NIResult {
  NIVolumeGroupMap getVolumeMap();
}
