/*
 * Reports extent usage for one virtual rank, next to the base success flag and code: both states,
 * the pool, the extent type, the total count and the allocated count. The full constructor stores
 * them all; the short one sets only the flag and code and leaves the references null and the
 * numbers 0.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * NIExtentUsageVRResult implementation.
 */
public class NIExtentUsageVRResultImpl extends NIResultImpl implements NIExtentUsageVRResult {
  private static final long serialVersionUID = 1L;
  private NIVirtualRankID virtualRank;
  private int configurationState;
  private int dataState;
  /**
   * This count and numExtentsAllocated are long, so values above 2147483647 fit without overflow.
   */
  private long numExtents;
  private NIExtentPoolID pool;
  private NIExtentType type;
  private long numExtentsAllocated;

  /**
   * Leaves every number 0, which reads the same as a virtual rank with no extents.
   */
  public NIExtentUsageVRResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIExtentUsageVRResultImpl(boolean isSuccessful, long code, NIVirtualRankID virtualRank,
      int configurationState, int dataState, long numExtents, NIExtentPoolID pool, NIExtentType type,
      long numExtentsAllocated) {
    super(isSuccessful, code);
    this.virtualRank = virtualRank;
    this.configurationState = configurationState;
    this.dataState = dataState;
    this.numExtents = numExtents;
    this.pool = pool;
    this.type = type;
    this.numExtentsAllocated = numExtentsAllocated;
  }

  public NIVirtualRankID getVirtualRank() {
    return virtualRank;
  }

  public int getConfigurationState() {
    return configurationState;
  }

  public int getDataState() {
    return dataState;
  }

  public long getNumExtents() {
    return numExtents;
  }

  public NIExtentPoolID getPool() {
    return pool;
  }

  public NIExtentType getType() {
    return type;
  }

  public long getNumExtentsAllocated() {
    return numExtentsAllocated;
  }

  /**
   * Prints the virtual rank, both counts and the pool, but neither state nor the extent type.
   */
  public String toString() {
    return super.toString() + "; virtualRank: " + virtualRank + "; numExtents: " + numExtents
        + "; numExtentsAllocated: " + numExtentsAllocated + "; pool: " + pool;
  }
}
