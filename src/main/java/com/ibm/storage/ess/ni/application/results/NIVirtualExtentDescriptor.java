/*
 * Holds an extent pool's virtual capacity figures: the constructor copies each value into a field,
 * no setter changes them afterwards, and every getter returns one field unchanged. It defines no
 * equals, so two descriptors with the same figures are still different objects to equals and to
 * hash-based collections.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.Serializable;

/**
 * The virtual capacity of an extent pool and how it is used; the extent size is 1 for large and 2
 * for small extents (0 when unknown).
 */
public class NIVirtualExtentDescriptor implements Serializable {
  /**
   * A fixed serialVersionUID, so compatible field changes do not change the class's serial
   * identity.
   */
  private static final long serialVersionUID = 1L;

  private long totalVirtualCapOfExtentPool;
  private long capAllocatedVirExtsOnESE;
  private long capAllocatedVirExtsOnTSE;
  private long capVirExtsInPreparationPhase;
  private long capAllocatedVirExts;
  private long virtualExtentsReserved;
  private long availableVirtualCap;
  /**
   * Stored as given; the codes in the class comment are not checked, so any int passes through.
   */
  private int extentSizes;

  /**
   * Copies the values as given, with no range checks and no check that the allocated parts fit
   * within the total.
   */
  public NIVirtualExtentDescriptor(NIExtentPoolID extentPoolID,
      long totalVirtualCapOfExtentPool,
      long capAllocatedVirExtsOnESE,
      long capAllocatedVirExtsOnTSE,
      long capVirExtsInPreparationPhase,
      long capAllocatedVirExts,
      long virtualExtentsReserved,
      long availableVirtualCap,
      int extentSizes) {
    this.totalVirtualCapOfExtentPool = totalVirtualCapOfExtentPool;
    this.capAllocatedVirExtsOnESE = capAllocatedVirExtsOnESE;
    this.capAllocatedVirExtsOnTSE = capAllocatedVirExtsOnTSE;
    this.capVirExtsInPreparationPhase = capVirExtsInPreparationPhase;
    this.capAllocatedVirExts = capAllocatedVirExts;
    this.virtualExtentsReserved = virtualExtentsReserved;
    this.availableVirtualCap = availableVirtualCap;
    this.extentSizes = extentSizes;
  }

  public long getTotalVirtualCapOfExtentPool() {
    return totalVirtualCapOfExtentPool;
  }

  public long getCapAllocatedVirExtsOnESE() {
    return capAllocatedVirExtsOnESE;
  }

  public long getCapAllocatedVirExtsOnTSE() {
    return capAllocatedVirExtsOnTSE;
  }

  public long getCapVirExtsInPreparationPhase() {
    return capVirExtsInPreparationPhase;
  }

  public long getCapAllocatedVirExts() {
    return capAllocatedVirExts;
  }

  public long getVirtualExtentsReserved() {
    return virtualExtentsReserved;
  }

  public long getAvailableVirtualCap() {
    return availableVirtualCap;
  }

  public int getExtentSizes() {
    return extentSizes;
  }
}
