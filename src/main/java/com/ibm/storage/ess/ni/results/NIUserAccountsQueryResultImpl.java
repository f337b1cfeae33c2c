/*
 * Carries a list of user account names with the security result's flag and code and returns the
 * list as given. The code can still be replaced through the setCode it inherits from
 * NISecurityResultImpl.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;

import java.util.List;

/**
 * NIUserAccountsQueryResult implementation.
 */
public class NIUserAccountsQueryResultImpl extends
    NISecurityResultImpl implements NIUserAccountsQueryResult {
  private static final long serialVersionUID = 1L;

  private List userAccountNames;

  public NIUserAccountsQueryResultImpl(boolean isSuccessful, long code, List userAccountNames) {
    super(isSuccessful, code);
    this.userAccountNames = userAccountNames;
  }

  public List getUserAccountNames() {
    return userAccountNames;
  }

  public String toString() {
    return super.toString() + "; userAccountNames: " + userAccountNames;
  }
}
