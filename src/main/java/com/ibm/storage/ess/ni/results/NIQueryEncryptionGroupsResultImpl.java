/*
 * Holds the encryption groups of a storage image together with a dozen encryption capability and
 * state values. The groups and status are set through the constructor. Every other value starts as
 * false or 0 and is filled in afterwards through its setter, so a false or 0 read before those
 * setters run is only the field default. combine picks one answer when several nodes report, and
 * returns one of the given objects rather than merging their fields.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;

import java.util.List;

/**
 * NIQueryEncryptionGroupsResult implementation. The encryption groups are the resource list; the
 * encryption state is set after the groups are read.
 */
public class NIQueryEncryptionGroupsResultImpl extends NIConfigQueryResultImpl implements
    NIQueryEncryptionGroupsResult {
  private static final long serialVersionUID = 1L;

  /**
   * None of these fields are set by the constructor; each is written only through its setter.
   * Nothing here checks that the values agree with one another, and the counts accept any int,
   * including negative ones.
   */
  private boolean encryptionGroupsConfigured;
  private boolean encryptionGroupsEnabled;
  private boolean encryptionGroupsInaccessible;
  private boolean encryptionSupported;
  private int numberOfEncryptionGroupsSupported;
  private int numberOfExtentPoolsConfiguredWithoutEncryption;
  private int numberOfRanksConfiguredWithoutEncryption;
  private boolean noRanksOrExtentPoolsConfigured;
  private boolean encryptingDDMsInstalled;
  private boolean nonEncryptingDDMsInstalled;
  private boolean heterogeneousDDMsSupported;
  private boolean encryptionIntermixAllowed;

  public NIQueryEncryptionGroupsResultImpl(List encryptionGroups, boolean isSuccessful, long code) {
    super(encryptionGroups, isSuccessful, code);
  }

  public List getEncryptionGroups() {
    return getResourceList();
  }

  public boolean isEncryptionGroupsConfigured() {
    return encryptionGroupsConfigured;
  }

  public boolean isEncryptionGroupsEnabled() {
    return encryptionGroupsEnabled;
  }

  public boolean isEncryptionGroupsInaccessible() {
    return encryptionGroupsInaccessible;
  }

  public boolean isEncryptionSupported() {
    return encryptionSupported;
  }

  public int getNumberOfEncryptionGroupsSupported() {
    return numberOfEncryptionGroupsSupported;
  }

  public int getNumberOfExtentPoolsConfiguredWithoutEncryption() {
    return numberOfExtentPoolsConfiguredWithoutEncryption;
  }

  public int getNumberOfRanksConfiguredWithoutEncryption() {
    return numberOfRanksConfiguredWithoutEncryption;
  }

  public boolean isNoRanksOrExtentPoolsConfigured() {
    return noRanksOrExtentPoolsConfigured;
  }

  public boolean isEncryptingDDMsInstalled() {
    return encryptingDDMsInstalled;
  }

  public boolean isNonEncryptingDDMsInstalled() {
    return nonEncryptingDDMsInstalled;
  }

  public boolean isHeterogeneousDDMsSupported() {
    return heterogeneousDDMsSupported;
  }

  public boolean isEncryptionIntermixAllowed() {
    return encryptionIntermixAllowed;
  }

  public void setEncryptionGroupsConfigured(boolean encryptionGroupsConfigured) {
    this.encryptionGroupsConfigured = encryptionGroupsConfigured;
  }

  public void setEncryptionGroupsEnabled(boolean encryptionGroupsEnabled) {
    this.encryptionGroupsEnabled = encryptionGroupsEnabled;
  }

  public void setEncryptionGroupsInaccessible(boolean encryptionGroupsInaccessible) {
    this.encryptionGroupsInaccessible = encryptionGroupsInaccessible;
  }

  public void setEncryptionSupported(boolean encryptionSupported) {
    this.encryptionSupported = encryptionSupported;
  }

  public void setNumberOfEncryptionGroupsSupported(int numberOfEncryptionGroupsSupported) {
    this.numberOfEncryptionGroupsSupported = numberOfEncryptionGroupsSupported;
  }

  public void setNumberOfExtentPoolsConfiguredWithoutEncryption(
      int numberOfExtentPoolsConfiguredWithoutEncryption) {
    this.numberOfExtentPoolsConfiguredWithoutEncryption =
        numberOfExtentPoolsConfiguredWithoutEncryption;
  }

  public void setNumberOfRanksConfiguredWithoutEncryption(
      int numberOfRanksConfiguredWithoutEncryption) {
    this.numberOfRanksConfiguredWithoutEncryption = numberOfRanksConfiguredWithoutEncryption;
  }

  public void setNoRanksOrExtentPoolsConfigured(boolean noRanksOrExtentPoolsConfigured) {
    this.noRanksOrExtentPoolsConfigured = noRanksOrExtentPoolsConfigured;
  }

  public void setEncryptingDDMsInstalled(boolean encryptingDDMsInstalled) {
    this.encryptingDDMsInstalled = encryptingDDMsInstalled;
  }

  public void setNonEncryptingDDMsInstalled(boolean nonEncryptingDDMsInstalled) {
    this.nonEncryptingDDMsInstalled = nonEncryptingDDMsInstalled;
  }

  public void setHeterogeneousDDMsSupported(boolean heterogeneousDDMsSupported) {
    this.heterogeneousDDMsSupported = heterogeneousDDMsSupported;
  }

  public void setEncryptionIntermixAllowed(boolean encryptionIntermixAllowed) {
    this.encryptionIntermixAllowed = encryptionIntermixAllowed;
  }

  /**
   * The nodes describe the same storage image: the last failed answer, else the last answer.
   */
  public Object combine(Object[] results) {
    // The pick starts as null, so an empty array, or one holding only nulls, gives null. A null
    // array throws NullPointerException, and an element of another type throws ClassCastException.
    NIQueryEncryptionGroupsResultImpl combined = null;
    for (int i = 0; i < results.length; i++) {
      NIQueryEncryptionGroupsResultImpl result = (NIQueryEncryptionGroupsResultImpl) results[i];
      // A result replaces the current pick unless the pick has already failed and the result
      // succeeded, so once a failure is chosen only a later failure can replace it. For [ok A,
      // failed B, ok C, failed D]: A is taken, B replaces it, C is skipped and D replaces B,
      // giving D. For [ok A, ok B] the result is B.
      if (result != null && (combined == null || combined.isSuccessful() || !result.isSuccessful())) {
        combined = result;
      }
    }
    // The pick is one of the inputs, so the encryption values and groups of the other nodes are
    // dropped, not merged.
    return combined;
  }
}
