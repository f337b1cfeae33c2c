/*
 * Reports a credential test against one policy, named by getPolicyID. Read getAuthenticationResult
 * first: when it is a failure code, getAuthenticationException carries the details, and the user
 * groups describe the mapping only for an authenticated user.
 */
package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

/**
 * The outcome of testing credentials against an authentication policy: the user, the user groups
 * the user was mapped to, and the authentication result (7 when authenticated, otherwise the
 * failure reason, with its exception).
 */
public interface NIPolicyTestResult extends NISecurityResult {

  String getUserName();

  NIUserGroup[] getUserGroups();

  NIAuthenticationFailureException getAuthenticationException();

  int getAuthenticationResult();

  NIAuthenticationPolicyID getPolicyID();
}
