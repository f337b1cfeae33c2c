/*
 * Carries the outcome of a security query for the group names of a user account. The success flag
 * and code go to the security base result, and the names are kept in the list passed in and
 * appended to the base text by toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;

import java.util.List;

/**
 * NIGroupsInUserAccountQueryResult implementation.
 */
public class NIGroupsInUserAccountQueryResultImpl extends
    NISecurityResultImpl implements NIGroupsInUserAccountQueryResult {
  private static final long serialVersionUID = 1L;

  /**
   * Raw list held by reference, so the getter hands back this same list, and the text shows null
   * when none was given.
   */
  private List userGroupNames;

  public NIGroupsInUserAccountQueryResultImpl(boolean isSuccessful, long code,
      List userGroupNames) {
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
