/*
 * Virtual rank counterpart of NIExtentUsageResult: its counts are long rather than int, and it
 * keeps no migration counts.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * The extent usage of the virtual ranks.
 */
public interface NIExtentUsageVRResult extends NIResult {
  NIVirtualRankID getVirtualRank();
  int getConfigurationState();
  int getDataState();
  long getNumExtents();
  NIExtentPoolID getPool();
  NIExtentType getType();
  long getNumExtentsAllocated();
}
