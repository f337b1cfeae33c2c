/*
 * Reports one set of measures for real extents and a parallel set for virtual extents: a limit
 * flag, limit and threshold, a status, allocated and available percentages, and extent counts.
 * After these come the tier, ESE and monitor settings and the pool's capacities.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The extent and capacity availability of an extent pool.
 */
public interface NIExtentAvailabilityResult extends NIResult {

  NIExtentPoolID getExtentPoolID();

  boolean isExtentLimitEnabled();

  /**
   * Limits and thresholds are floats, while the extent counts below are ints.
   */
  float getExtentLimit();

  float getExtentThreshold();

  /**
   * Status of the real extent limit; the virtual one is read through getVirtualExtentStatus.
   */
  int getStatus();

  float getPercentExtentsAllocated();

  float getPercentExtentsAvailable();

  int getNumExtents();

  int getNumAllowedExtents();

  int getNumAllocatedExtents();

  int getNumReservedExtents();

  int getNumAvailableExtents();

  boolean isVirtualExtentLimitEnabled();

  float getVirtualExtentLimit();

  float getVirtualExtentThreshold();

  int getVirtualExtentStatus();

  float getPercentVirtualExtentsAllocated();

  float getPercentVirtualExtentsAvailable();

  int getNumVirtualExtents();

  int getNumAllowedVirtualExtents();

  int getNumAllocatedVirtualExtents();

  int getNumReservedVirtualExtents();

  int getNumAvailableVirtualExtents();

  int getNumTiers();

  boolean isManagedByEasyTier();

  float getEseMaxLimit();

  float getEseMinLimit();

  float getEseThreshold();

  int getEseStatus();

  int getMonitorStatus();

  /**
   * Capacities are long values, while the extent counts above are int.
   */
  long getTotalCapacity();

  long getAvailableCapacity();

  long getAllocatedCapacity();

  long getReservedCapacity();

  long getMigrSrcCapacity();

  long getMigrTgtCapacity();

  long getEseAllocCapacity();

  int getSegmentSizeFlag();

  long getAllowCapacity();
}
