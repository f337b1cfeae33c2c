/*
 * Capacity is a double, so fractional terabytes are kept; the key is given only in its encrypted
 * string form.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * One licensed feature key: the feature, its storage type (scope), its capacity in TB, its status
 * (authorization level) and the encrypted key.
 */
public interface NILICFeatureKeyDescriptor {

  int getFeatureType();

  int getFeatureStorageType();

  double getFeatureCapacityTBasDouble();

  int getLICFeatureStatus();

  String getEncryptedFeatureKey();
}
