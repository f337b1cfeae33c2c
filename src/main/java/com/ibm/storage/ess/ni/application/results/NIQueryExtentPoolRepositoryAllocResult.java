/*
 * Extends the repository settings with int sizes and allocations in the unit the query asked for,
 * plus three flags for repository capacity that is missing, at its warning level, or used up.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The repository settings of an extent pool with its allocations (sizes in the unit the query
 * asked).
 */
public interface NIQueryExtentPoolRepositoryAllocResult extends NIQueryExtentPoolRepositoryResult {

  int getExtentPoolSize();

  int getCapcityAllacatedVRAV();

  int getRepositorySize();

  int getAllocatedSpaceForExtentPoolRepository();

  int getGuaranteedSpaceInRepository();

  int getAllocatedSpaceForESE();

  int getVirCapAllocatedForESE();

  int getVirCapAllocatedForTSE();

  int getRealCapConsumedForVR();

  boolean isRepCapNotAvailable();

  boolean isRepAtWarningPercentage();

  boolean isNoAvailableRepCap();
}
