/*
 * Summarizes the extents of one auxiliary volume, next to the base success flag and code. The
 * short constructor covers results that carry only a flag and a code: it leaves the volume and
 * extent type null and the states and counts 0. The full constructor stores everything as given.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * NIExtentSummaryAuxVolResult implementation.
 */
public class NIExtentSummaryAuxVolResultImpl extends
    NIResultImpl implements NIExtentSummaryAuxVolResult {
  private static final long serialVersionUID = 1L;
  private NIAuxVolumeID auxVolume;
  private NIExtentType extentType;
  /**
   * Both states are raw ints, stored without checks and returned as given.
   */
  private int dataState;
  private int configurationState;
  private long numExtents;
  private long capacity;

  /**
   * After this constructor a 0 count looks the same as a volume with no extents.
   */
  public NIExtentSummaryAuxVolResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIExtentSummaryAuxVolResultImpl(boolean isSuccessful, long code, NIAuxVolumeID auxVolume,
      NIExtentType extentType, int dataState, int configurationState, long numExtents, long capacity) {
    super(isSuccessful, code);
    this.auxVolume = auxVolume;
    this.extentType = extentType;
    this.dataState = dataState;
    this.configurationState = configurationState;
    this.numExtents = numExtents;
    this.capacity = capacity;
  }

  public NIAuxVolumeID getAuxVolume() {
    return auxVolume;
  }

  public NIExtentType getExtentType() {
    return extentType;
  }

  public int getDataState() {
    return dataState;
  }

  public int getConfigurationState() {
    return configurationState;
  }

  public long getNumExtents() {
    return numExtents;
  }

  public long getCapacity() {
    return capacity;
  }

  /**
   * Leaves out both states; after the short constructor it prints null for auxVolume and
   * extentType and 0 for both counts.
   */
  public String toString() {
    return super.toString() + "; auxVolume: " + auxVolume + "; extentType: " + extentType
        + "; numExtents: " + numExtents + "; capacity: " + capacity;
  }
}
