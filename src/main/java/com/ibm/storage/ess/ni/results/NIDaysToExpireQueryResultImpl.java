/*
 * Holds a count of days to expiry on top of the security result's success flag and code, fixed at
 * construction.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;

/**
 * NIDaysToExpireQueryResult implementation.
 */
public class NIDaysToExpireQueryResultImpl extends
    NISecurityResultImpl implements NIDaysToExpireQueryResult {
  private static final long serialVersionUID = 1L;

  private int daysToExpire;

  public NIDaysToExpireQueryResultImpl(boolean isSuccessful, long code, int daysToExpire) {
    super(isSuccessful, code);
    this.daysToExpire = daysToExpire;
  }

  public int getDaysToExpire() {
    return daysToExpire;
  }

  /**
   * Appends the count after the base text.
   */
  public String toString() {
    return super.toString() + "; daysToExpire: " + daysToExpire;
  }
}
