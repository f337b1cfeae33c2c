/*
 * Returns the maximum failed logins setting read by a security query. Success and code pass to the
 * security base result, and the number is printed after its text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;

/**
 * NIMaxFailedLoginsQueryResult implementation.
 */
public class NIMaxFailedLoginsQueryResultImpl extends
    NISecurityResultImpl implements NIMaxFailedLoginsQueryResult {
  private static final long serialVersionUID = 1L;

  private int maxFailedLogins;

  public NIMaxFailedLoginsQueryResultImpl(boolean isSuccessful, long code, int maxFailedLogins) {
    super(isSuccessful, code);
    this.maxFailedLogins = maxFailedLogins;
  }

  public int getMaxFailedLogins() {
    return maxFailedLogins;
  }

  public String toString() {
    return super.toString() + "; maxFailedLogins: " + maxFailedLogins;
  }
}
