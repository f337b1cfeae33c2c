/*
 * Carries one user group's details with the security result's flag and code. toString appends the
 * group object's own text, or "null" when none was given, after the status.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

/**
 * NIUserGroupQueryResult implementation.
 */
public class NIUserGroupQueryResultImpl extends
    NISecurityResultImpl implements NIUserGroupQueryResult {
  private static final long serialVersionUID = 1L;

  private NIUserGroup userGroupDetail;

  public NIUserGroupQueryResultImpl(boolean isSuccessful, long code, NIUserGroup userGroupDetail) {
    super(isSuccessful, code);
    this.userGroupDetail = userGroupDetail;
  }

  public NIUserGroup getUserGroupDetail() {
    return userGroupDetail;
  }

  public String toString() {
    return super.toString() + "; userGroupDetail: " + userGroupDetail;
  }
}
