/*
 * Authenticates users against the local accounts of the user store and remembers the authorization
 * of each accepted credential object. isAuthenticated and test both go through
 * isLocalAuthenticated: the first counts the attempt as a login and the second does not. On
 * success isLocalAuthenticated stores an NIAuthorizationInfo in authorizationInfoMapping, which
 * getAuthorizationInfo and test then read. When the helper reports that a login locks the account,
 * the account is marked locked, the change is sent to the peer through NISecuritySynchronizer and
 * a user locked event is raised. Results are the integer codes declared at the top.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NISecurityServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.event.extensions.NIUserLockedEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NILocalPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The authenticator of the local authentication policy, and the base of the others: it checks
 * user names and passwords against the accounts of the HMC's user store. A user whose password
 * has expired is authenticated, with an authorization that holds no role until the password is
 * changed. A user who holds no group gets the group Default.
 */
public class NIClientAuthenticatorBase implements NIClientAuthenticator
{
    private static final Logger logger = NILoggerFactory.getLogger(NIClientAuthenticatorBase.class);

    /** The credentials were accepted. */
    private static final int AUTHENTICATED = 7;
    /** No user name or password was given. */
    private static final int NO_CREDENTIALS = 5;
    /** Unknown user or wrong password. */
    private static final int AUTHENTICATION_FAILED = 10;
    /** The account is locked. */
    private static final int ACCOUNT_LOCKED = 8;

    /**
     * The authorization of each accepted NIAuthenticationInfo.
     */
    protected Map authorizationInfoMapping = Collections.synchronizedMap(new HashMap());

    public int isAuthenticated(NIAuthenticationInfo authInfo)
    {
        // Real logins pass recordLogin as true, so their failures count toward locking the
        // account.
        return isLocalAuthenticated(authInfo, true);
    }

    public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo authInfo)
    {
        // Returns null for credentials this authenticator never accepted.
        return (NIAuthorizationInfo) authorizationInfoMapping.get(authInfo);
    }

    /**
     * Tests the credentials against the local accounts (without counting the attempt as a login).
     */
    public NIPolicyTestResult[] test(NIAuthenticationPolicy policy, NIAuthenticationInfo authInfo)
    {
        // recordLogin false keeps a policy test from changing failed-login counts or locking the
        // account, but a successful test still stores an authorization in the map.
        int rc = isLocalAuthenticated(authInfo, false);
        NIAuthorizationInfo authorization = null;
        boolean expired = false;
        if (rc == AUTHENTICATED)
        {
            authorization = getAuthorizationInfo(authInfo);
            NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
            // The expiry flag is read from the stored account again and is set only when the
            // credentials were accepted; otherwise it stays false.
            expired = helper.isPasswordExpired((NIUserAccountImpl) helper.getUserAccount(authInfo.getUsername()));
        }
        // A failure carries an NIAuthenticationFailureException built from its code and an empty
        // group array, while a success carries the stored groups and no exception. For example, a
        // wrong password gives rc 10, no groups and an exception built from 10.
        return new NIPolicyTestResult[] { new NILocalPolicyTestResultImpl(true, 0,
                (authInfo == null) ? null : authInfo.getUsername(),
                (authorization == null) ? new NIUserGroup[0] : authorization.getUserGroups(),
                (rc == AUTHENTICATED) ? null : new NIAuthenticationFailureException(rc),
                rc, (NIAuthenticationPolicyID) policy.getID(), NISecurityUtil.getHMC(), expired) };
    }

    /**
     * Checks the user name and password against the local account of that name, and records the
     * user's authorization when they match.
     * @param recordLogin whether the attempt counts as a login: a failed one counts towards
     * locking the account (a lock goes to the peer console and raises the user locked event), a
     * successful one clears that count
     * @return 7 when the credentials are accepted, else the failure code
     */
    protected int isLocalAuthenticated(NIAuthenticationInfo authInfo, boolean recordLogin)
    {
        // A missing info object, name or password returns 5 before the store is touched.
        if (authInfo == null || authInfo.getUsername() == null || authInfo.getPassword() == null)
        {
            return NO_CREDENTIALS;
        }
        String name = authInfo.getUsername();
        NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
        NIUserAccountImpl account = (NIUserAccountImpl) helper.getUserAccount(name);
        if (account == null)
        {
            logger.debug_general("Local authentication of unknown user " + name + " failed");
            return AUTHENTICATION_FAILED;
        }
        // The lock is checked before the password, so a locked account returns 8 even with the
        // right password, and the attempt is not recorded.
        if (account.isAccountLocked())
        {
            logger.debug_general("Local authentication of user " + name + " refused: the account is locked");
            return ACCOUNT_LOCKED;
        }
        // The match is computed before recording, so the helper can count a failure or clear the
        // count on a success.
        boolean matches = account.checkPassword(authInfo.getPassword());
        // The helper is called only for real logins. The password check below still decides this
        // attempt's code, so a wrong password that causes the lock returns 10, and the next
        // attempt returns 8.
        if (recordLogin && helper.recordLogin(name, matches))
        {
            // The lock goes to the peer as an administrator's lock does; it stands here without the peer.
            account.setAccountLocked(true);
            NISecuritySynchronizer.getSecuritySynchronizer().performRequest(new NISynchronizationData(2, 1, account, name));
            NISecurityServiceAgent.getInstance().processEvent(new NIUserLockedEventImpl(name));
        }
        if (!matches)
        {
            logger.debug_general("Local authentication of user " + name + " failed: wrong password");
            return AUTHENTICATION_FAILED;
        }
        String[] groups = account.getUserGroups();
        // An account with an empty group array is authorized as the single group Default.
        if (groups.length == 0)
        {
            groups = new String[] { "Default" };
        }
        // The entry is keyed by the authInfo object itself and replaces any earlier entry for an
        // equal key; the expiry flag travels with the authorization.
        authorizationInfoMapping.put(authInfo, new NIAuthorizationInfo(name, groups, account.getResourceScope(),
                helper.isPasswordExpired(account)));
        return AUTHENTICATED;
    }
}
