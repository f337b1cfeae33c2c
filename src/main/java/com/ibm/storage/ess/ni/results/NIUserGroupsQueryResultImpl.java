/*
 * Carries a list of user group names with the security result's flag and code. The list is stored
 * and returned as given and is printed after the status text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;

import java.util.List;

/**
 * NIUserGroupsQueryResult implementation.
 */
public class NIUserGroupsQueryResultImpl extends
    NISecurityResultImpl implements NIUserGroupsQueryResult {
  private static final long serialVersionUID = 1L;

  private List userGroupNames;

  public NIUserGroupsQueryResultImpl(boolean isSuccessful, long code, List userGroupNames) {
    super(isSuccessful, code);
    this.userGroupNames = userGroupNames;
  }

  public List getUserGroupNames() {
    return userGroupNames;
  }

  public String toString() {
    return super.toString() + "; userGroupNames: " + userGroupNames;
  }
}
