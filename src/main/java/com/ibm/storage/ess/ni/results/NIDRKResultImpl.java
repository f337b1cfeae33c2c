/*
 * Carries one hash string, returned as given, next to the base success flag and code; nothing here
 * computes or checks the hash.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIDRKResult;

/**
 * NIDRKResult implementation.
 */
public class NIDRKResultImpl extends NIResultImpl implements NIDRKResult {
  private static final long serialVersionUID = 1L;

  private String DRKHash;

  public NIDRKResultImpl(String DRKHash, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.DRKHash = DRKHash;
  }

  public String getDRKHash() {
    return DRKHash;
  }
}
