/*
 * Carries what a local policy test found for one user on one HMC. That covers the user's groups,
 * the failure exception, the numeric authentication result, the policy tested, the server number
 * and whether the password expired. All values are set once in the constructor and only read
 * afterwards, and the success flag and code go to the security base result.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

/**
 * Result of testing credentials against the local authentication policy on one HMC (server 1 or
 * 2).
 */
public class NILocalPolicyTestResultImpl extends NISecurityResultImpl implements
    NIPolicyTestResult {
  private static final long serialVersionUID = 1L;

  private String userName;
  private NIUserGroup[] userGroups;
  /**
   * Held as a value in the result rather than thrown, and the getter hands it back so that the
   * caller decides what to do with it.
   */
  private NIAuthenticationFailureException authenticationException;
  private int authenticationResult;
  private NIAuthenticationPolicyID policyID;
  /**
   * serverNumber and passwordExpired have no getters and are visible only through toString.
   */
  private int serverNumber;
  private boolean passwordExpired;

  public NILocalPolicyTestResultImpl(boolean isSuccessful, long code, String userName,
      NIUserGroup[] userGroups,
      NIAuthenticationFailureException authenticationException,
      int authenticationResult,
      NIAuthenticationPolicyID policyID,
      int serverNumber,
      boolean passwordExpired) {
    super(isSuccessful, code);
    this.userName = userName;
    this.userGroups = userGroups;
    this.authenticationException = authenticationException;
    this.authenticationResult = authenticationResult;
    this.policyID = policyID;
    this.serverNumber = serverNumber;
    this.passwordExpired = passwordExpired;
  }

  public String getUserName() {
    return userName;
  }

  public NIUserGroup[] getUserGroups() {
    return userGroups;
  }

  public NIAuthenticationFailureException getAuthenticationException() {
    return authenticationException;
  }

  public int getAuthenticationResult() {
    return authenticationResult;
  }

  public NIAuthenticationPolicyID getPolicyID() {
    return policyID;
  }

  public String toString() {
    // The groups and the exception are left out of this text.
    return super.toString() + "; User: " + userName + "; Authentication result: "
        + authenticationResult + "; Policy: " + policyID + "; HMC: " + serverNumber
        + "; Password expired: " + passwordExpired;
  }
}
