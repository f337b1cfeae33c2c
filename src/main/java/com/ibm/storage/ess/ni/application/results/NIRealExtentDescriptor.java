/*
 * Keeps an extent pool's total and allocated real capacity, taken from the constructor's
 * arguments. Instances compare and hash by these two values alone, so two readings of a pool can
 * be told apart by equals.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.Serializable;

/**
 * The real capacity of an extent pool and how it is used.
 */
public class NIRealExtentDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;

  private long totalRealCapOfExtentPool;
  private long allocatedRealCapOfExtentPool;

  /**
   * Copies the two capacities as given, with no range checks, so negative or inconsistent figures
   * pass through unchanged.
   */
  public NIRealExtentDescriptor(NIExtentPoolID extentPoolID,
      long totalRealCapOfExtentPool,
      long availableRealCap,
      long allocatedRealCapOfExtentPool,
      long stdVolsCapConfigured,
      long realCapConsumedForESE,
      long allocatedRealCapForRepository,
      long realCapConsumedForVR,
      long sizeOfRepository,
      long realCapInPreparationPhase,
      long allocatedRealCapForSrcDer,
      long allocatedRealCapForTgtDer,
      long spaceAllocatedInRepository,
      long restrictedRealCap,
      long reservedRealCap) {
    this.totalRealCapOfExtentPool = totalRealCapOfExtentPool;
    this.allocatedRealCapOfExtentPool = allocatedRealCapOfExtentPool;
  }

  public long getTotalRealCapOfExtentPool() {
    return totalRealCapOfExtentPool;
  }

  public long getAllocatedRealCapOfExtentPool() {
    return allocatedRealCapOfExtentPool;
  }

  /**
   * Equal when both capacities are: the pool poller takes a difference for a change of the pool.
   */
  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(o instanceof NIRealExtentDescriptor)) {
      return false;
    }
    NIRealExtentDescriptor d = (NIRealExtentDescriptor) o;
    return totalRealCapOfExtentPool == d.totalRealCapOfExtentPool
        && allocatedRealCapOfExtentPool == d.allocatedRealCapOfExtentPool;
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal descriptors hash alike; for total 100 and
    // allocated 40, Long.hashCode leaves both unchanged and the result is 31*100+40 = 3140.
    return 31 * Long.hashCode(totalRealCapOfExtentPool) + Long.hashCode(allocatedRealCapOfExtentPool);
  }
}
