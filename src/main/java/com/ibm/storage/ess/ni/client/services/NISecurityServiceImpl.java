/*
 * Every operation on user accounts, user groups, password settings, the audit log and
 * authentication policies ends at once with NIUnsupportedException. As a result, no account,
 * setting, log entry or policy is ever read or changed through this class. Arguments are not read,
 * so null names, empty arrays and out-of-range numbers fail the same way as valid input. The class
 * keeps no field, so calls are independent and may come in any order, and a failed set leaves
 * nothing half done to undo.
 */
package com.ibm.storage.ess.ni.client.services;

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
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;

/**
 * The security service over the older communication client. The storage servers it reaches do not
 * offer it, so every operation throws NIUnsupportedException without a request to the server.
 */
public class NISecurityServiceImpl implements NISecurityService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NISecurityServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * The account object is not read, so its fields are not validated and no account is added.
	 */
	@Override
	public NISecurityResult addUserAccount(NIUserAccount userAccount)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No account is deleted, and the name of an unknown user fails the same way as a known one.
	 */
	@Override
	public NISecurityResult deleteUserAccount(String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The reason text is neither checked nor recorded anywhere.
	 */
	@Override
	public NISecurityResult deleteUserAccount(String userName, String reason)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Neither name is compared or checked, so equal old and new names also throw.
	 */
	@Override
	public NISecurityResult modifyUserAccountName(String oldName, String newName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * needToAdjustScope has no effect, whether it is true or false, and the reason is unused.
	 */
	@Override
	public NISecurityResult disconnectUserAccount(String userName, String reason, boolean needToAdjustScope)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The new password is not checked against any rule, so this gives no pass or fail verdict.
	 */
	@Override
	public NISecurityResult validateNewPassword(String userName, String newPwd)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The password is not changed, and the string is neither read nor sent.
	 */
	@Override
	public NISecurityResult modifyUserAccountPassword(String userName, String newPwd)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The exception says nothing about whether the password matches, because it is thrown for any
	 * input.
	 */
	@Override
	public NISecurityResult verifyUserPassword(String userName, String userPwd)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No account is locked, whatever the name.
	 */
	@Override
	public NISecurityResult lockUserAccount(String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Fails like the overload without a reason, and the reason is ignored.
	 */
	@Override
	public NISecurityResult lockUserAccount(String userName, String reason)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Unlocking changes nothing for any name.
	 */
	@Override
	public NISecurityResult unlockUserAccount(String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The user is not added to the group, and neither name is looked up.
	 */
	@Override
	public NISecurityResult assignUserAccount(String userName, String userGroupName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Removal from a group fails even for names that were never assigned.
	 */
	@Override
	public NISecurityResult unassignUserAccount(String userName, String userGroupName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * An empty or null array of group names is not read, and no assignment is replaced.
	 */
	@Override
	public NISecurityResult modifyUserAccountAssignment(String userName, String[] userGroupNames)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * attempts is not range-checked: zero or negative counts throw like any other, and the limit
	 * in force is not touched.
	 */
	@Override
	public NISecurityResult setMaxFailedLogins(int attempts)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * validDays is accepted at any value up to the throw, and no expiry is set.
	 */
	@Override
	public NISecurityResult setDaysToExpire(int validDays)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The history length is ignored, so a negative number of items gives the same exception.
	 */
	@Override
	public NISecurityResult setPasswordHistory(int items)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * minAge of either sign reaches the throw, and the minimum age is not set.
	 */
	@Override
	public NISecurityResult setPasswordMinAge(int minAge)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * minLength is not compared with any bound before the method fails.
	 */
	@Override
	public NISecurityResult setPasswordMinLength(int minLength)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Nothing is reset, and the setting queries below fail too, so no value can be read either
	 * before or after.
	 */
	@Override
	public NISecurityResult resetPasswordSettings()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No account list is returned, not even an empty NIUserAccountsQueryResult.
	 */
	@Override
	public NIUserAccountsQueryResult queryUserAccounts()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * A name with no account gives this exception, not an empty result.
	 */
	@Override
	public NIUserAccountQueryResult queryUserAccount(String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Listing groups fails, and no result object is built.
	 */
	@Override
	public NIUserGroupsQueryResult queryUserGroups()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The group name is ignored, so a null name fails the same way.
	 */
	@Override
	public NIUserGroupQueryResult queryUserGroup(String userGroupName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No group membership is looked up for the user.
	 */
	@Override
	public NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The group's member accounts are not listed for any name.
	 */
	@Override
	public NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(String userGroupName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No failed-login limit is returned, so there is nothing to compare with the setter's
	 * argument.
	 */
	@Override
	public NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No expiry day count is reported.
	 */
	@Override
	public NIDaysToExpireQueryResult queryDaysToExpire()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No password history length is reported.
	 */
	@Override
	public NIPasswordHistoryQueryResult queryPasswordHistory()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No minimum password age is reported.
	 */
	@Override
	public NIPasswordMinAgeQueryResult queryPasswordMinAge()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No minimum password length is reported.
	 */
	@Override
	public NIPasswordMinLengthQueryResult queryPasswordMinLength()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The File is not opened, created or written, and the label is unused, so nothing appears on
	 * disk after the call.
	 */
	@Override
	public NIAuditLogResult exportAuditLogFile(String label, File fileBlob)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Because the method returns void, the exception is the only sign that the message was not
	 * logged; none of the six arguments is read.
	 */
	@Override
	public void logToAuditLogFile(String messageID, String userName, NIESSID essID, NIResourceID logicalSubSystemID, String description, String cliLine)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Only NIServerException is declared. Java allows this throw only if NIUnsupportedException is
	 * a subclass of it or unchecked, and the same holds for every policy method below that
	 * declares only NIServerException.
	 */
	@Override
	public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The required roles and scope are ignored, along with the policy ID and the authentication
	 * info.
	 */
	@Override
	public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo, String[] minRequiredRoles, String minRequiredScope)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No policy list is returned, not even an empty one.
	 */
	@Override
	public NIPolicyQueryResult getPolicys() throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Listing chosen policies fails the same way as listing all of them.
	 */
	@Override
	public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * forCopy has no effect, whether it is true or false.
	 */
	@Override
	public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean forCopy)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No active policy is reported.
	 */
	@Override
	public NIPolicyQueryResult getActivePolicy() throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The policy is not read or stored, and no policy is created.
	 */
	@Override
	public NIPolicyResult createPolicy(NIAuthenticationPolicy pol) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No policy is deleted for any ID.
	 */
	@Override
	public NIPolicyResult deletePolicy(NIAuthenticationPolicyID polID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The policy keeps its name, and newName is not checked.
	 */
	@Override
	public NIPolicyResult changePolicyName(NIAuthenticationPolicyID polID, String newName)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No policy is changed, and the policy object is not read.
	 */
	@Override
	public NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The authentication info is unused, so supplying it does not change the outcome.
	 */
	@Override
	public NIPolicyResult modifyPolicy(NIAuthenticationPolicy pol, NIAuthenticationInfo authInfo)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No policy becomes active, and the authentication info is not checked.
	 */
	@Override
	public NIPolicyResult activatePolicy(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The new resource scope string is not parsed, and no user's scope changes.
	 */
	@Override
	public NISecurityResult modifyUserResourceScope(String userName, String newRscScope)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No remote user is tested, and the result array is never built.
	 */
	@Override
	public NIPolicyTestResult[] testRemoteUser(NIAuthenticationPolicyID polID, NIAuthenticationInfo authInfo)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
