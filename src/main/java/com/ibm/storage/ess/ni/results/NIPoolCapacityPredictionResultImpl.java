/*
 * Reports a predicted pool capacity: the total, the pool, the extent type and, for each mArray,
 * its ID, capacity, RAID type and site configuration as raw lists. The two constructors split the
 * cases. The failure form keeps only the resource, and the success form fills the prediction with
 * no resource.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPoolCapacityPredictionResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.util.List;

/**
 * NIPoolCapacityPredictionResult implementation. A failed prediction names the mArray it failed
 * for as its resource.
 */
public class NIPoolCapacityPredictionResultImpl extends NIConfigResultImpl implements
    NIPoolCapacityPredictionResult {
  private static final long serialVersionUID = 1L;

  private int totalCapacity;
  private List mArrayIDs;
  private int poolID;
  private NIExtentType extentType;
  private List mArrayCapacities;
  private List mArrayRaidTypes;
  private List mArraySiteConfigurations;

  /**
   * Failure form: the prediction fields stay at 0 or null, and only the resource, success flag and
   * code are set.
   */
  public NIPoolCapacityPredictionResultImpl(NIResourceID resource, boolean isSuccessful,
      long code) {
    super(resource, isSuccessful, code);
  }

  public NIPoolCapacityPredictionResultImpl(int totalCapacity,
      List mArrayIDs,
      int poolID,
      NIExtentType extentType,
      List mArrayCapacities,
      List mArrayRaidTypes,
      List mArraySiteConfigurations,
      boolean isSuccessful, long code) {
    // Passes null as the resource, so a successful prediction names no resource and the pool and
    // mArrays live only in the fields.
    super(null, isSuccessful, code);
    this.totalCapacity = totalCapacity;
    this.mArrayIDs = mArrayIDs;
    this.poolID = poolID;
    this.extentType = extentType;
    this.mArrayCapacities = mArrayCapacities;
    this.mArrayRaidTypes = mArrayRaidTypes;
    this.mArraySiteConfigurations = mArraySiteConfigurations;
  }

  public int getTotalCapacity() {
    return totalCapacity;
  }

  public List getMArrayIDs() {
    return mArrayIDs;
  }

  public int getPoolID() {
    return poolID;
  }

  public NIExtentType getExtentType() {
    return extentType;
  }

  public List getMArrayCapacities() {
    return mArrayCapacities;
  }

  public List getMArrayRaidTypes() {
    return mArrayRaidTypes;
  }

  public List getMArraySiteConfigurations() {
    return mArraySiteConfigurations;
  }

  public String toString() {
    // Capacities, RAID types and site configurations are left out of this text.
    return super.toString() + "; totalCapacity: " + totalCapacity + "; mArrays: " + mArrayIDs
        + "; pool: " + poolID + "; extentType: " + extentType;
  }
}
