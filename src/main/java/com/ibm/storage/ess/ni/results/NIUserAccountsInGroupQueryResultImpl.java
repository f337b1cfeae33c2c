/*
 * Carries the names of the user accounts in a group as an untyped list, with the security result's
 * flag and code. The list is kept and returned as given, and toString appends it after the status
 * text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;

import java.util.List;

/**
 * NIUserAccountsInGroupQueryResult implementation.
 */
public class NIUserAccountsInGroupQueryResultImpl extends
    NISecurityResultImpl implements NIUserAccountsInGroupQueryResult {
  private static final long serialVersionUID = 1L;

  private List userAccountNames;

  public NIUserAccountsInGroupQueryResultImpl(boolean isSuccessful, long code,
      List userAccountNames) {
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
