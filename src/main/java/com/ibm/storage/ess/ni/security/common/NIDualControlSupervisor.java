/*
 * Decides whether the user behind a command may manage another user's account or grant a group,
 * and throws NIUnauthorizedServerException when not. Both account checks return at once for a null
 * authorization or for the user's own account. Otherwise they fall through to authorizeUserGroups,
 * which picks the one group the caller must hold from the groups involved.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;

import java.util.Arrays;

/**
 * Enforces dual control over user accounts: only a SecurityAdministrator may manage the accounts
 * (and grant the group) of security administrators, and only an Administrator may manage the
 * other accounts and grant the other groups. Users may always act on their own account. Work
 * that no client's command started (null authorization) is not checked.
 */
public class NIDualControlSupervisor
{
	private static final String ADMINISTRATOR = "Administrator";
	private static final String SECURITY_ADMINISTRATOR = "SecurityAdministrator";

	private NIDualControlSupervisor()
	{
	}

	/**
	 * @throws NIUnauthorizedServerException when the user may not manage the account
	 */
	public static void authorizeUserAccount(NIAuthorizationInfo authInfo, NIUserAccount account)
			throws NIUnauthorizedServerException
	{
		// A null account passes unchecked. Otherwise the account's current groups decide, so
		// managing an account that holds SecurityAdministrator needs that group even when the
		// caller also holds Administrator.
		if (authInfo != null && account != null && !authInfo.getUserName().equals(account.getName()))
		{
			authorizeUserGroups(authInfo, account.getUserGroups());
		}
	}

	/**
	 * Like authorizeUserAccount, for the account of the given name in the local repository; an
	 * unknown account may be handled by an Administrator or a SecurityAdministrator.
	 */
	public static void authorizeUserAccount(NIAuthorizationInfo authInfo, String userName)
			throws NIUnauthorizedServerException
	{
		if (authInfo == null || authInfo.getUserName().equals(userName))
		{
			return;
		}
		// Looks the name up in the local repository through the database helper; an account found
		// there is checked by its groups, as in the other overload.
		NIUserAccount account = NISecurityDatabaseManager.getDatabaseHelper().getUserAccount(userName);
		if (account != null)
		{
			authorizeUserAccount(authInfo, account);
		} else if (!authInfo.authorizedAs(ADMINISTRATOR) && !authInfo.authorizedAs(SECURITY_ADMINISTRATOR))
		{
			throw new NIUnauthorizedServerException(2, "User " + authInfo.getUserName()
					+ " may not manage user accounts");
		}
	}

	/**
	 * @throws NIUnauthorizedServerException when the user may not grant the group
	 */
	public static void authorizeUserGroup(NIAuthorizationInfo authInfo, String userGroup)
			throws NIUnauthorizedServerException
	{
		authorizeUserGroups(authInfo, new String[] { userGroup });
	}

	/**
	 * @throws NIUnauthorizedServerException when the user may not manage a user of these groups
	 */
	public static void authorizeUserGroups(NIAuthorizationInfo authInfo, String[] userGroups)
			throws NIUnauthorizedServerException
	{
		if (authInfo == null)
		{
			return;
		}
		// Example: the groups {Administrator, SecurityAdministrator} require
		// SecurityAdministrator, while {Administrator} or a null array require Administrator.
		// authorizedAs also fails for every group while the caller's password is expired.
		String required = (userGroups != null && Arrays.asList(userGroups).contains(SECURITY_ADMINISTRATOR))
				? SECURITY_ADMINISTRATOR : ADMINISTRATOR;
		if (!authInfo.authorizedAs(required))
		{
			throw new NIUnauthorizedServerException(2, "Dual control: only a user of group " + required
					+ " may manage users of groups " + (userGroups == null ? "[]" : Arrays.asList(userGroups)));
		}
	}
}
