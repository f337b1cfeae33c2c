package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

/**
 * Authenticates the HMC's clients under an authentication policy, and tells what an
 * authenticated client may do.
 */
public interface NIClientAuthenticator
{
    /**
     * Authenticates the credentials.
     * @return 7 when they are accepted, else the NIAuthenticationFailureException code of the failure
     */
    public int isAuthenticated(NIAuthenticationInfo authInfo);

    /**
     * The authorization of credentials this authenticator accepted; null for any others.
     */
    public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo authInfo);

    /**
     * Tests the credentials under the given policy, one result for each way the policy
     * authenticates.
     */
    public NIPolicyTestResult[] test(NIAuthenticationPolicy policy, NIAuthenticationInfo authInfo);
}
