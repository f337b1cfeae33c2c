/*
 * Declares the security calls a client makes against the HMC: managing local user accounts and
 * their group membership, setting and reading the password rules, exporting and writing the audit
 * log, and keeping the authentication policies. Accounts and groups are named by plain strings,
 * while policies are named by NIAuthenticationPolicyID. Changes to accounts and password rules
 * come back as NISecurityResult and changes to policies as NIPolicyResult, and every query has its
 * own result type. The account, password and audit methods declare the four NI exceptions, while
 * the policy methods declare only NIServerException; testRemoteUser, though it works on a policy,
 * declares all four.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;
import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinLengthQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.File;

/**
 * User accounts, user groups, password rules, the audit log and the authentication policies of
 * the HMC.
 */
public interface NISecurityService {

    /**
     * Takes the whole NIUserAccount resource; every other account method here names the account by
     * its user name string only.
     */
    NISecurityResult addUserAccount(NIUserAccount userAccount)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Only the user name is given here; the two-argument overload is the one documented to also
     * disconnect the user.
     */
    NISecurityResult deleteUserAccount(String userName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Also disconnects the user, giving reason.
     */
    NISecurityResult deleteUserAccount(String userName, String reason)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The account is found by oldName; since the methods here know an account only by its name,
     * later calls must pass newName.
     */
    NISecurityResult modifyUserAccountName(String oldName, String newName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Ends the sessions of the user. needToAdjustScope is not used.
     */
    NISecurityResult disconnectUserAccount(
            String userName, String reason, boolean needToAdjustScope)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Checks a new password for the user without setting it.
     */
    NISecurityResult validateNewPassword(String userName, String newPwd)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Sets the password outright; validateNewPassword takes the same two arguments and checks
     * newPwd without storing it, so a caller can run that check first.
     */
    NISecurityResult modifyUserAccountPassword(String userName, String newPwd)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Checks the password of a local user account.
     */
    NISecurityResult verifyUserPassword(String userName, String userPwd)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes no reason; the overload with a reason also disconnects the user.
     */
    NISecurityResult lockUserAccount(String userName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Also disconnects the user, giving reason.
     */
    NISecurityResult lockUserAccount(String userName, String reason)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Has no reason overload, unlike lockUserAccount.
     */
    NISecurityResult unlockUserAccount(String userName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Adds one group to the user and leaves its other groups as they are;
     * modifyUserAccountAssignment replaces the whole set instead.
     */
    NISecurityResult assignUserAccount(String userName, String userGroupName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Removes one group from the user; the user's other groups stay.
     */
    NISecurityResult unassignUserAccount(String userName, String userGroupName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Replaces the groups of the user with the given ones.
     */
    NISecurityResult modifyUserAccountAssignment(String userName, String[] userGroupNames)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Each of the five password rule setters takes a single int and has a matching query below
     * (queryMaxFailedLogins and so on) that reads the value back in its own result type.
     */
    NISecurityResult setMaxFailedLogins(int attempts)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NISecurityResult setDaysToExpire(int validDays)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NISecurityResult setPasswordHistory(int items)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NISecurityResult setPasswordMinAge(int minAge)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NISecurityResult setPasswordMinLength(int minLength)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes no value, unlike the five setters above; the five queries below read what it leaves.
     */
    NISecurityResult resetPasswordSettings()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Lists every account; queryUserAccount below gives one account by name.
     */
    NIUserAccountsQueryResult queryUserAccounts()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIUserAccountQueryResult queryUserAccount(String userName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Lists every group; queryUserGroup below gives one group by name.
     */
    NIUserGroupsQueryResult queryUserGroups()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIUserGroupQueryResult queryUserGroup(String userGroupName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Reads membership from the user's side; queryUserAccountsInGroup below reads the same
     * membership from the group's side.
     */
    NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(String userName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(String userGroupName)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Reads the value setMaxFailedLogins stores; the four queries after it pair with the other
     * setters in the same order.
     */
    NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIDaysToExpireQueryResult queryDaysToExpire()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIPasswordHistoryQueryResult queryPasswordHistory()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIPasswordMinAgeQueryResult queryPasswordMinAge()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIPasswordMinLengthQueryResult queryPasswordMinLength()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Returns the key and port with which the client fetches the audit log from the export server.
     * label and fileBlob are not used.
     */
    NIAuditLogResult exportAuditLogFile(String label, File fileBlob)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Adds an entry to the audit log.
     */
    void logToAuditLogFile(
            String messageID, String userName, NIESSID essID, NIResourceID logicalSubSystemID,
            String description, String cliLine)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Returns an array of NIPolicyTestResult rather than a single result; unlike the account
     * methods it declares only NIServerException.
     */
    NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
        throws NIServerException;

    /**
     * Also checks that the user has the roles and scope given.
     */
    NIPolicyTestResult[] testPolicy(
            NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo,
            String[] minRequiredRoles, String minRequiredScope) throws NIServerException;

    /**
     * With no argument it gives every policy; the overloads below limit the answer to the listed
     * IDs.
     */
    NIPolicyQueryResult getPolicys() throws NIServerException;

    /**
     * Gives only the policies whose IDs are listed; the overload below adds the forCopy switch.
     */
    NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs) throws NIServerException;

    /**
     * forCopy returns remote policies with their passwords, to be changed and stored again; only an
     * administrator may ask for it.
     */
    NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean forCopy)
        throws NIServerException;

    /**
     * Takes no ID and answers with the policy that is active, the one activatePolicy switches to.
     */
    NIPolicyQueryResult getActivePolicy() throws NIServerException;

    /**
     * Takes the whole policy resource; deletePolicy and changePolicyName below name the policy by
     * its ID instead.
     */
    NIPolicyResult createPolicy(NIAuthenticationPolicy pol) throws NIServerException;

    NIPolicyResult deletePolicy(NIAuthenticationPolicyID polID) throws NIServerException;

    /**
     * Changes only the name, whereas modifyPolicy takes a whole NIAuthenticationPolicy.
     */
    NIPolicyResult changePolicyName(NIAuthenticationPolicyID polID, String newName)
        throws NIServerException;

    /**
     * No credentials are passed, so none can be tested before the change is stored; the overload
     * with authInfo tests them first.
     */
    NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol) throws NIServerException;

    /**
     * authInfo is tested against the changed policy before it is stored.
     */
    NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol, NIAuthenticationInfo authInfo)
        throws NIServerException;

    /**
     * authInfo is tested against the policy before it becomes the active one.
     */
    NIPolicyResult activatePolicy(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
        throws NIServerException;

    /**
     * Names the user by name like the account methods above and declares the same four exceptions,
     * unlike the policy methods around it.
     */
    NISecurityResult modifyUserResourceScope(String userName, String newRscScope)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Tests the credentials against a remote repository policy.
     */
    NIPolicyTestResult[] testRemoteUser(
            NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
