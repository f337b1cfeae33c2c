/*
 * Returns the minimum password age read by a security query. Success and code pass to the security
 * base result, and the value is appended to its text in toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult;

/**
 * NIPasswordMinAgeQueryResult implementation.
 */
public class NIPasswordMinAgeQueryResultImpl extends
    NISecurityResultImpl implements NIPasswordMinAgeQueryResult {
  private static final long serialVersionUID = 1L;

  private int passwordMinAge;

  public NIPasswordMinAgeQueryResultImpl(boolean isSuccessful, long code, int passwordMinAge) {
    super(isSuccessful, code);
    this.passwordMinAge = passwordMinAge;
  }

  public int getPasswordMinAge() {
    return passwordMinAge;
  }

  public String toString() {
    return super.toString() + "; passwordMinAge: " + passwordMinAge;
  }
}
