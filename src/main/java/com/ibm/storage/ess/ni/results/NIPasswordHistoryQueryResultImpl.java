/*
 * Returns the password history setting read by a security query. Success and code pass to the
 * security base result, and the value is appended to its text in toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult;

/**
 * NIPasswordHistoryQueryResult implementation.
 */
public class NIPasswordHistoryQueryResultImpl extends
    NISecurityResultImpl implements NIPasswordHistoryQueryResult {
  private static final long serialVersionUID = 1L;

  private int passwordHistory;

  public NIPasswordHistoryQueryResultImpl(boolean isSuccessful, long code, int passwordHistory) {
    super(isSuccessful, code);
    this.passwordHistory = passwordHistory;
  }

  public int getPasswordHistory() {
    return passwordHistory;
  }

  public String toString() {
    return super.toString() + "; passwordHistory: " + passwordHistory;
  }
}
