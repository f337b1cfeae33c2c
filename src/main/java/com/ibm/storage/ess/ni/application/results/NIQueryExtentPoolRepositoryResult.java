/*
 * Per-pool outcome built on NIConfigResult: int warning and threshold percentages, whether a
 * repository and ESE volumes exist, and real capacity flags; the Alloc subinterface adds sizes.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The repository (space efficient storage) settings and state of an extent pool.
 */
public interface NIQueryExtentPoolRepositoryResult extends NIConfigResult {

  NIExtentPoolID getExtentPoolID();

  int getRepCapAvailableWarningPercentage();

  int getRealExtThresholdPercentage();

  boolean isRepositoryConfigured();

  boolean isCKDPool();

  boolean isEseVolsConfigured();

  boolean isRealCapAtWarningPercentage();

  boolean isNoAvailableRealCap();
}
