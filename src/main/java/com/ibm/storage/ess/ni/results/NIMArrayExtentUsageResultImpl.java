/*
 * Reports how the extents of one mArray are used: its configuration and data states, extent count,
 * pool, extent type, and how many extents are allocated or migrating as source or target. The
 * mArray ID goes to the configuration base result as the resource, so both constructors hand it
 * there before any field is set.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIMArrayExtentUsageResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * NIMArrayExtentUsageResult implementation; the resource ID is the mArray.
 */
public class NIMArrayExtentUsageResultImpl extends NIConfigResultImpl implements
    NIMArrayExtentUsageResult {
  private static final long serialVersionUID = 1L;

  private int configurationState;
  private int dataState;
  private int numExtents;
  private NIExtentPoolID pool;
  private NIExtentType type;
  private int numExtentsAllocated;
  private int numExtentsMigratingSource;
  private int numExtentsMigratingTarget;

  /**
   * Failure form: the counts stay 0 and the pool and type stay null, so the getters return those
   * defaults.
   */
  public NIMArrayExtentUsageResultImpl(NIMArrayID mArrayID, boolean isSuccessful, long code) {
    super(mArrayID, isSuccessful, code);
  }

  /**
   * The argument order differs from the field order, with the mArray ID coming after the pool, so
   * positional calls must follow this parameter list.
   */
  public NIMArrayExtentUsageResultImpl(boolean isSuccessful, long code, int configurationState,
      int dataState, int numExtents, NIExtentPoolID pool, NIMArrayID mArrayID, NIExtentType type,
      int numExtentsAllocated, int numExtentsMigratingSource, int numExtentsMigratingTarget) {
    super(mArrayID, isSuccessful, code);
    this.configurationState = configurationState;
    this.dataState = dataState;
    this.numExtents = numExtents;
    this.pool = pool;
    this.type = type;
    this.numExtentsAllocated = numExtentsAllocated;
    this.numExtentsMigratingSource = numExtentsMigratingSource;
    this.numExtentsMigratingTarget = numExtentsMigratingTarget;
  }

  public int getConfigurationState() {
    return configurationState;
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

  public String toString() {
    // Only the extent count, the allocated count and the pool are printed. The states, extent type
    // and migration counts are left out.
    return super.toString() + "; numExtents: " + numExtents + "; numExtentsAllocated: "
        + numExtentsAllocated + "; pool: " + pool;
  }
}
