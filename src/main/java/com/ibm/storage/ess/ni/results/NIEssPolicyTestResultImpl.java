/*
 * Collects what a test of an authentication policy reports for one user, next to the security
 * result's success flag and code. The constructor stores each argument exactly as given and each
 * getter returns it unchanged, so null arguments stay null. The arrays are shared rather than
 * copied.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIEssPolicyTestResult;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.net.URL;

/**
 * NIEssPolicyTestResult implementation.
 */
public class NIEssPolicyTestResultImpl extends NISecurityResultImpl implements
    NIEssPolicyTestResult {
  private static final long serialVersionUID = 1L;

  private String userName;
  /**
   * This array, remoteUserGroups and tokenData are kept by reference, so a caller that changes
   * them after construction also changes what the getters return.
   */
  private NIUserGroup[] userGroups;
  /**
   * Stored as a value to hand back, never thrown by this class.
   */
  private NIAuthenticationFailureException authenticationException;
  private int authenticationResult;
  private NIAuthenticationPolicyID policyID;
  private URL loginURL;
  private String[] remoteUserGroups;
  private byte[] tokenData;
  private String tokenType;

  public NIEssPolicyTestResultImpl(boolean isSuccessful, long code, String userName,
      NIUserGroup[] userGroups,
      NIAuthenticationFailureException authenticationException,
      int authenticationResult,
      NIAuthenticationPolicyID policyID,
      URL loginURL,
      String[] remoteUserGroups,
      byte[] tokenData,
      String tokenType) {
    super(isSuccessful, code);
    this.userName = userName;
    this.userGroups = userGroups;
    this.authenticationException = authenticationException;
    this.authenticationResult = authenticationResult;
    this.policyID = policyID;
    this.loginURL = loginURL;
    this.remoteUserGroups = remoteUserGroups;
    this.tokenData = tokenData;
    this.tokenType = tokenType;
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

  public URL getLoginURL() {
    return loginURL;
  }

  public String[] getRemoteUserGroups() {
    return remoteUserGroups;
  }

  public byte[] getTokenData() {
    return tokenData;
  }

  public String getTokenType() {
    return tokenType;
  }

  /**
   * Prints only the user, the numeric result, the policy and the login URL; the group lists, the
   * exception and the token bytes and type are left out, so a log line built from this text holds
   * no token data.
   */
  public String toString() {
    return super.toString() + "; User: " + userName + "; Authentication result: "
        + authenticationResult + "; Policy: " + policyID + "; Login URL: " + loginURL;
  }
}
