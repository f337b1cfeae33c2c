/*
 * Per-rank counterpart of NIExtentUsageVRResult, with int counts and separate migration source and
 * target counts.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * The extent usage of a rank: its states, its pool and how many of its extents are allocated or
 * migrating.
 */
public interface NIExtentUsageResult extends NIResult {
  NIRankID getRank();

  int getConfigurationSate();

  int getDataState();

  int getNumExtents();

  NIExtentPoolID getPool();

  NIExtentType getType();

  int getNumExtentsAllocated();

  /**
   * Extents migrating off this rank and onto it are counted separately.
   */
  int getNumExtentsMigratingSource();

  int getNumExtentsMigratingTarget();
}
