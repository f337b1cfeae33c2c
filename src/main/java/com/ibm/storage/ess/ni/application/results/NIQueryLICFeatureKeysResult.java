/*
 * noLICFileExists lets a caller tell a missing license file apart from an empty descriptor array.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The licensed feature keys of a storage image and its machine signature.
 */
public interface NIQueryLICFeatureKeysResult extends NIResult {

  String getMachineSignature();

  NILICFeatureKeyDescriptor[] getLICFeatureKeyDescriptors();

  boolean noLICFileExists();
}
