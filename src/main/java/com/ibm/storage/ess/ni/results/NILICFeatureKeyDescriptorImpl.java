/*
 * Describes one LIC feature key by its type, storage type, capacity in terabytes as a double,
 * status and key text. It implements Serializable itself and carries no success flag or code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;

import java.io.Serializable;

/**
 * NILICFeatureKeyDescriptor implementation.
 */
public class NILICFeatureKeyDescriptorImpl implements NILICFeatureKeyDescriptor, Serializable {
  private static final long serialVersionUID = 1L;

  private int featureType;
  private int featureStorageType;
  private double featureCapacityTBasDouble;
  private int LICFeatureStatus;
  private String encryptedFeatureKey;

  public NILICFeatureKeyDescriptorImpl(int featureType,
      int featureStorageType,
      double featureCapacityTBasDouble,
      int LICFeatureStatus,
      String encryptedFeatureKey) {
    this.featureType = featureType;
    this.featureStorageType = featureStorageType;
    this.featureCapacityTBasDouble = featureCapacityTBasDouble;
    this.LICFeatureStatus = LICFeatureStatus;
    this.encryptedFeatureKey = encryptedFeatureKey;
  }

  public int getFeatureType() {
    return featureType;
  }

  public int getFeatureStorageType() {
    return featureStorageType;
  }

  public double getFeatureCapacityTBasDouble() {
    return featureCapacityTBasDouble;
  }

  public int getLICFeatureStatus() {
    return LICFeatureStatus;
  }

  public String getEncryptedFeatureKey() {
    return encryptedFeatureKey;
  }

  /**
   * The key text is left out, so the output holds only type, storage type, capacity and status. A
   * capacity of 1.5 prints as capacity 1.5 TB.
   */
  public String toString() {
    return "[type " + featureType + ", storage type " + featureStorageType + ", capacity "
        + featureCapacityTBasDouble + " TB, status " + LICFeatureStatus + "]";
  }
}
