package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.Serializable;

/**
 * The real capacity of an extent pool and how it is used.
 */
public class NIRealExtentDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID extentPoolID;
  private long totalRealCapOfExtentPool;
  private long availableRealCap;
  private long allocatedRealCapOfExtentPool;
  private long stdVolsCapConfigured;
  private long realCapConsumedForESE;
  private long allocatedRealCapForRepository;
  private long realCapConsumedForVR;
  private long sizeOfRepository;
  private long realCapInPreparationPhase;
  private long allocatedRealCapForSrcDer;
  private long allocatedRealCapForTgtDer;
  private long spaceAllocatedInRepository;
  private long restrictedRealCap;
  private long reservedRealCap;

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
    this.extentPoolID = extentPoolID;
    this.totalRealCapOfExtentPool = totalRealCapOfExtentPool;
    this.availableRealCap = availableRealCap;
    this.allocatedRealCapOfExtentPool = allocatedRealCapOfExtentPool;
    this.stdVolsCapConfigured = stdVolsCapConfigured;
    this.realCapConsumedForESE = realCapConsumedForESE;
    this.allocatedRealCapForRepository = allocatedRealCapForRepository;
    this.realCapConsumedForVR = realCapConsumedForVR;
    this.sizeOfRepository = sizeOfRepository;
    this.realCapInPreparationPhase = realCapInPreparationPhase;
    this.allocatedRealCapForSrcDer = allocatedRealCapForSrcDer;
    this.allocatedRealCapForTgtDer = allocatedRealCapForTgtDer;
    this.spaceAllocatedInRepository = spaceAllocatedInRepository;
    this.restrictedRealCap = restrictedRealCap;
    this.reservedRealCap = reservedRealCap;
  }

  public NIExtentPoolID getExtentPoolID() {
    return extentPoolID;
  }

  public long getTotalRealCapOfExtentPool() {
    return totalRealCapOfExtentPool;
  }

  public long getAvailableRealCap() {
    return availableRealCap;
  }

  public long getAllocatedRealCapOfExtentPool() {
    return allocatedRealCapOfExtentPool;
  }

  public long getStdVolsCapConfigured() {
    return stdVolsCapConfigured;
  }

  public long getRealCapConsumedForESE() {
    return realCapConsumedForESE;
  }

  public long getAllocatedRealCapForRepository() {
    return allocatedRealCapForRepository;
  }

  public long getRealCapConsumedForVR() {
    return realCapConsumedForVR;
  }

  public long getSizeOfRepository() {
    return sizeOfRepository;
  }

  public long getRealCapInPreparationPhase() {
    return realCapInPreparationPhase;
  }

  public long getAllocatedRealCapForSrcDer() {
    return allocatedRealCapForSrcDer;
  }

  public long getAllocatedRealCapForTgtDer() {
    return allocatedRealCapForTgtDer;
  }

  public long getSpaceAllocatedInRepository() {
    return spaceAllocatedInRepository;
  }

  public long getRestrictedRealCap() {
    return restrictedRealCap;
  }

  public long getReservedRealCap() {
    return reservedRealCap;
  }
}
