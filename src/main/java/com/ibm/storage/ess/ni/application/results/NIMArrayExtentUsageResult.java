/*
 * Has the same fields as NIExtentUsageResult but is reached through the mArray and built on
 * NIConfigResult, so it also carries a resource ID and message variables.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * The extent usage of the rank of an mArray.
 */
public interface NIMArrayExtentUsageResult extends NIConfigResult {
  int getConfigurationState();

  int getDataState();

  int getNumExtents();

  NIExtentPoolID getPool();

  NIExtentType getType();

  int getNumExtentsAllocated();

  int getNumExtentsMigratingSource();

  int getNumExtentsMigratingTarget();
}
