/*
 * Describes how one volume's extents spread over the tiers of its pool: getTierNumbers and
 * getNumberOfTiers list the tiers, and getNumberOfExtents and getCapacity take a tier to give its
 * extent count and capacity.
 */
package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Map;

/**
 * The distribution of the extents of a volume over the tiers of its pool.
 */
public interface NIBeaconExtentDistQueryResult extends NIResult {

  Map getExtentsDistribution();

  NIExtentPoolID getExtpoolID();

  int getNumberOfExtents(int tier);

  long getCapacity(int tier);

  int getNumberOfTiers();

  int[] getTierNumbers();

  NIVolumeID getVolumeID();
}
