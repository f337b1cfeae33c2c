/*
 * Reports how the extents of one rank are used, next to the base success flag and code: both
 * states, the pool, the extent type, the total count, and how many extents are allocated or
 * migrating. One constructor stores all of these; the other sets only the flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * NIExtentUsageResult implementation.
 */
public class NIExtentUsageResultImpl extends NIResultImpl implements NIExtentUsageResult {
  private static final long serialVersionUID = 1L;

  private NIRankID rank;
  private int configurationSate;
  private int dataState;
  private int numExtents;
  private NIExtentPoolID pool;
  private NIExtentType type;
  /**
   * These three counts are set only by the full constructor, so after the short one they stay 0.
   */
  private int numExtentsAllocated;
  private int numExtentsMigratingSource;
  private int numExtentsMigratingTarget;

  /**
   * Leaves the rank, pool and type null and every count 0, which reads the same as a rank with no
   * extents.
   */
  public NIExtentUsageResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  /**
   * Stores every argument as given, with no check that the allocated and migrating counts fit
   * within numExtents.
   */
  public NIExtentUsageResultImpl(boolean isSuccessful, long code, NIRankID rank,
      int configurationSate, int dataState, int numExtents, NIExtentPoolID pool, NIExtentType type,
      int numExtentsAllocated, int numExtentsMigratingSource, int numExtentsMigratingTarget) {
    super(isSuccessful, code);
    this.rank = rank;
    this.configurationSate = configurationSate;
    this.dataState = dataState;
    this.numExtents = numExtents;
    this.pool = pool;
    this.type = type;
    this.numExtentsAllocated = numExtentsAllocated;
    this.numExtentsMigratingSource = numExtentsMigratingSource;
    this.numExtentsMigratingTarget = numExtentsMigratingTarget;
  }

  public NIRankID getRank() {
    return rank;
  }

  public int getConfigurationSate() {
    return configurationSate;
  }

  public int getDataState() {
    return dataState;
  }

  public int getNumExtents() {
    return numExtents;
  }

  public NIExtentPoolID getPool() {
    return pool;
  }

  public NIExtentType getType() {
    return type;
  }

  public int getNumExtentsAllocated() {
    return numExtentsAllocated;
  }

  public int getNumExtentsMigratingSource() {
    return numExtentsMigratingSource;
  }

  public int getNumExtentsMigratingTarget() {
    return numExtentsMigratingTarget;
  }

  /**
   * Prints the rank, both states, the total count, the pool and the type; the allocated and
   * migrating counts are left out, so read them through their getters.
   */
  public String toString() {
    return super.toString() + "; rank: " + rank + "; configurationSate: " + configurationSate
        + "; dataState: " + dataState + "; numExtents: " + numExtents + "; pool: " + pool
        + "; type: " + type;
  }
}
