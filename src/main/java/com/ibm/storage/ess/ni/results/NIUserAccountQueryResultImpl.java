/*
 * Carries one user account's details with the security result's flag and code. The account object
 * is stored as given, and its own toString supplies the text appended after the base status.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;

/**
 * NIUserAccountQueryResult implementation.
 */
public class NIUserAccountQueryResultImpl extends
    NISecurityResultImpl implements NIUserAccountQueryResult {
  private static final long serialVersionUID = 1L;

  private NIUserAccount userAccountDetail;

  public NIUserAccountQueryResultImpl(boolean isSuccessful, long code,
      NIUserAccount userAccountDetail) {
    super(isSuccessful, code);
    this.userAccountDetail = userAccountDetail;
  }

  public NIUserAccount getUserAccountDetail() {
    return userAccountDetail;
  }

  public String toString() {
    return super.toString() + "; userAccountDetail: " + userAccountDetail;
  }
}
