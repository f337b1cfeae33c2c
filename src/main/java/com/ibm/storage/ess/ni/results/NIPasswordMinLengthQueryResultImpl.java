/*
 * Returns the minimum password length read by a security query. Success and code pass to the
 * security base result, and the length is appended to its text in toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinLengthQueryResult;

/**
 * NIPasswordMinLengthQueryResult implementation.
 */
public class NIPasswordMinLengthQueryResultImpl extends
    NISecurityResultImpl implements NIPasswordMinLengthQueryResult {
  private static final long serialVersionUID = 1L;

  private int passwordMinLength;

  public NIPasswordMinLengthQueryResultImpl(boolean isSuccessful, long code,
      int passwordMinLength) {
    super(isSuccessful, code);
    this.passwordMinLength = passwordMinLength;
  }

  public int getPasswordMinLength() {
    return passwordMinLength;
  }

  public String toString() {
    return super.toString() + "; passwordMinLength: " + passwordMinLength;
  }
}
