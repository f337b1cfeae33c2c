/*
 * Carries the repository settings and capacity flags of one extent pool, alongside the resource ID
 * and status kept by the superclass; the allocation result builds on this class. One constructor
 * records only the status, leaving the pool ID null and every other value 0 or false. The other
 * constructor fills all eight values, and nothing here changes them afterwards.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIQueryExtentPoolRepositoryResult implementation.
 */
public class NIQueryExtentPoolRepositoryResultImpl extends NIConfigResultImpl implements
    NIQueryExtentPoolRepositoryResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID extentPoolID;
  /**
   * Both percentages are stored as given; nothing here checks that they fall between 0 and 100.
   */
  private int repCapAvailableWarningPercentage;
  private int realExtThresholdPercentage;
  private boolean repositoryConfigured;
  private boolean CKDPool;
  private boolean eseVolsConfigured;
  private boolean realCapAtWarningPercentage;
  private boolean noAvailableRealCap;

  public NIQueryExtentPoolRepositoryResultImpl(NIResourceID resource, boolean isSuccessful,
      long code) {
    super(resource, isSuccessful, code);
  }

  /**
   * Two ints and five booleans sit side by side, so a swapped argument still compiles. The
   * allocation subclass depends on this order when it forwards its arguments.
   */
  public NIQueryExtentPoolRepositoryResultImpl(NIResourceID resource, boolean isSuccessful,
      long code, NIExtentPoolID extentPoolID,
      int repCapAvailableWarningPercentage,
      int realExtThresholdPercentage,
      boolean repositoryConfigured,
      boolean CKDPool,
      boolean eseVolsConfigured,
      boolean realCapAtWarningPercentage,
      boolean noAvailableRealCap) {
    super(resource, isSuccessful, code);
    this.extentPoolID = extentPoolID;
    this.repCapAvailableWarningPercentage = repCapAvailableWarningPercentage;
    this.realExtThresholdPercentage = realExtThresholdPercentage;
    this.repositoryConfigured = repositoryConfigured;
    this.CKDPool = CKDPool;
    this.eseVolsConfigured = eseVolsConfigured;
    this.realCapAtWarningPercentage = realCapAtWarningPercentage;
    this.noAvailableRealCap = noAvailableRealCap;
  }

  public NIExtentPoolID getExtentPoolID() {
    return extentPoolID;
  }

  public int getRepCapAvailableWarningPercentage() {
    return repCapAvailableWarningPercentage;
  }

  public int getRealExtThresholdPercentage() {
    return realExtThresholdPercentage;
  }

  public boolean isRepositoryConfigured() {
    return repositoryConfigured;
  }

  public boolean isCKDPool() {
    return CKDPool;
  }

  public boolean isEseVolsConfigured() {
    return eseVolsConfigured;
  }

  public boolean isRealCapAtWarningPercentage() {
    return realCapAtWarningPercentage;
  }

  public boolean isNoAvailableRealCap() {
    return noAvailableRealCap;
  }

  /**
   * The two percentages are not printed, and the pool ID prints as null after the status-only
   * constructor.
   */
  public String toString() {
    return super.toString() + "; extentPool: " + extentPoolID + "; repositoryConfigured: "
        + repositoryConfigured + "; CKD: " + CKDPool + "; eseVolsConfigured: " + eseVolsConfigured
        + "; realCapAtWarningPercentage: " + realCapAtWarningPercentage
        + "; noAvailableRealCap: " + noAvailableRealCap;
  }
}
