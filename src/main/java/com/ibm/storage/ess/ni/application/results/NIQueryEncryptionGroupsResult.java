/*
 * Adds image-wide flags to the group list: group configuration, enablement and access, encryption
 * support, the kinds of drives installed and whether they may be mixed, plus counts of pools and
 * ranks set up without encryption.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The encryption groups of a storage image and its encryption state.
 */
public interface NIQueryEncryptionGroupsResult extends NIConfigQueryResult {

  List getEncryptionGroups();

  boolean isEncryptionGroupsConfigured();

  boolean isEncryptionGroupsEnabled();

  boolean isEncryptionGroupsInaccessible();

  boolean isEncryptionSupported();

  int getNumberOfEncryptionGroupsSupported();

  int getNumberOfExtentPoolsConfiguredWithoutEncryption();

  int getNumberOfRanksConfiguredWithoutEncryption();

  boolean isNoRanksOrExtentPoolsConfigured();

  boolean isEncryptingDDMsInstalled();

  boolean isNonEncryptingDDMsInstalled();

  boolean isHeterogeneousDDMsSupported();

  boolean isEncryptionIntermixAllowed();
}
