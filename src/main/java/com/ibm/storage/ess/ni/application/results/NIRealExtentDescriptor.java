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
}
