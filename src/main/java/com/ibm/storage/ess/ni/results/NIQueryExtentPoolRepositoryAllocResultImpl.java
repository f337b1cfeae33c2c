/*
 * Extends the extent pool repository query result with allocation sizes and three more repository
 * capacity flags. The failure constructor sets only the resource and status, which leaves every
 * value in both classes at 0 or false. The full constructor forwards its first eleven arguments to
 * the superclass in the same order and stores the remaining twelve here. No value is derived or
 * checked; the getters return exactly what was passed in.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIQueryExtentPoolRepositoryAllocResult implementation.
 */
public class NIQueryExtentPoolRepositoryAllocResultImpl extends
    NIQueryExtentPoolRepositoryResultImpl implements NIQueryExtentPoolRepositoryAllocResult {
  private static final long serialVersionUID = 1L;

  private int extentPoolSize;
  private int capcityAllacatedVRAV;
  private int repositorySize;
  private int allocatedSpaceForExtentPoolRepository;
  private int guaranteedSpaceInRepository;
  private int allocatedSpaceForESE;
  private int virCapAllocatedForESE;
  private int virCapAllocatedForTSE;
  private int realCapConsumedForVR;
  private boolean repCapNotAvailable;
  private boolean repAtWarningPercentage;
  private boolean noAvailableRepCap;

  public NIQueryExtentPoolRepositoryAllocResultImpl(NIResourceID resource, boolean isSuccessful,
      long code) {
    super(resource, isSuccessful, code);
  }

  /**
   * Nine int sizes follow one another in the argument list, so swapping two of them still compiles
   * and only shows up as wrong values. Callers must keep to this exact order.
   */
  public NIQueryExtentPoolRepositoryAllocResultImpl(NIResourceID resource, boolean isSuccessful,
      long code, NIExtentPoolID extentPoolID,
      int repCapAvailableWarningPercentage,
      int realExtThresholdPercentage,
      boolean repositoryConfigured,
      boolean CKDPool,
      boolean eseVolsConfigured,
      boolean realCapAtWarningPercentage,
      boolean noAvailableRealCap,
      int extentPoolSize,
      int capcityAllacatedVRAV,
      int repositorySize,
      int allocatedSpaceForExtentPoolRepository,
      int guaranteedSpaceInRepository,
      int allocatedSpaceForESE,
      int virCapAllocatedForESE,
      int virCapAllocatedForTSE,
      int realCapConsumedForVR,
      boolean repCapNotAvailable,
      boolean repAtWarningPercentage,
      boolean noAvailableRepCap) {
    // This call must stay the first statement. Its argument order matches the superclass
    // constructor, so reordering either side without the other mixes up the percentages and the
    // pool flags.
    super(resource, isSuccessful, code, extentPoolID, repCapAvailableWarningPercentage,
        realExtThresholdPercentage, repositoryConfigured, CKDPool, eseVolsConfigured,
        realCapAtWarningPercentage, noAvailableRealCap);
    this.extentPoolSize = extentPoolSize;
    this.capcityAllacatedVRAV = capcityAllacatedVRAV;
    this.repositorySize = repositorySize;
    this.allocatedSpaceForExtentPoolRepository = allocatedSpaceForExtentPoolRepository;
    this.guaranteedSpaceInRepository = guaranteedSpaceInRepository;
    this.allocatedSpaceForESE = allocatedSpaceForESE;
    this.virCapAllocatedForESE = virCapAllocatedForESE;
    this.virCapAllocatedForTSE = virCapAllocatedForTSE;
    this.realCapConsumedForVR = realCapConsumedForVR;
    this.repCapNotAvailable = repCapNotAvailable;
    this.repAtWarningPercentage = repAtWarningPercentage;
    this.noAvailableRepCap = noAvailableRepCap;
  }

  public int getExtentPoolSize() {
    return extentPoolSize;
  }

  public int getCapcityAllacatedVRAV() {
    return capcityAllacatedVRAV;
  }

  public int getRepositorySize() {
    return repositorySize;
  }

  public int getAllocatedSpaceForExtentPoolRepository() {
    return allocatedSpaceForExtentPoolRepository;
  }

  public int getGuaranteedSpaceInRepository() {
    return guaranteedSpaceInRepository;
  }

  public int getAllocatedSpaceForESE() {
    return allocatedSpaceForESE;
  }

  public int getVirCapAllocatedForESE() {
    return virCapAllocatedForESE;
  }

  public int getVirCapAllocatedForTSE() {
    return virCapAllocatedForTSE;
  }

  public int getRealCapConsumedForVR() {
    return realCapConsumedForVR;
  }

  public boolean isRepCapNotAvailable() {
    return repCapNotAvailable;
  }

  public boolean isRepAtWarningPercentage() {
    return repAtWarningPercentage;
  }

  public boolean isNoAvailableRepCap() {
    return noAvailableRepCap;
  }

  /**
   * Prints only five of the twelve values: extentPoolSize, capcityAllacatedVRAV labelled
   * "allocated", repositorySize, allocatedSpaceForESE labelled "allocatedForESE", and
   * allocatedSpaceForExtentPoolRepository labelled "allocatedInRepository". The guaranteed space,
   * the three capacity values and the three flags are available only through their getters.
   */
  public String toString() {
    return super.toString() + "; extentPoolSize: " + extentPoolSize + "; allocated: "
        + capcityAllacatedVRAV + "; repositorySize: " + repositorySize + "; allocatedForESE: "
        + allocatedSpaceForESE + "; allocatedInRepository: "
        + allocatedSpaceForExtentPoolRepository;
  }
}
