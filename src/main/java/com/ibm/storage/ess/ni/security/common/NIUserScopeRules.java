/*
 * Holds the static rules for user resource scopes: the default scope for accounts that have none,
 * the format check, the null-to-PUBLIC mapping and the coverage test. Coverage compares an owner
 * scope with a target scope by exact match, the global "*", or a trailing-'*' prefix. The
 * authorizer calls covers for every check, so a change here changes who may act on which accounts.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;

import java.util.Arrays;

/**
 * The rules of user resource scopes. A scope is "*" (all resources), or a resource scope label of
 * 1 to 32 letters, digits, '_', '.' or '-' (such as PUBLIC), which may end with '*' to stand for
 * every label that starts with the text before it.
 */
public class NIUserScopeRules
{
	/** The scope of users for whom none was given. */
	static final String PUBLIC_SCOPE = "PUBLIC";

	/** The scope of all resources. */
	static final String GLOBAL_SCOPE = "*";

	/** The result code of a scope that breaks the format. */
	private static final int INVALID_SCOPE_FORMAT = -1099688427;

	/**
	 * Private, because the class only holds static rules.
	 */
	private NIUserScopeRules()
	{
	}

	/**
	 * Gives an account without a scope its default one: all resources for an Administrator or
	 * SecurityAdministrator, PUBLIC for the others.
	 */
	public static void applyDefaultUserScope(NIUserAccount account)
	{
		String scope = account.getResourceScope();
		// A scope that is only whitespace counts as missing, the same as null.
		if (scope == null || scope.trim().length() == 0)
		{
			String[] groups = account.getUserGroups();
			// Group names are compared exactly, including case; an account with null groups gets
			// PUBLIC. The cast below needs the account to be an NIUserAccountImpl, or it throws
			// ClassCastException.
			boolean admin = groups != null && (Arrays.asList(groups).contains("Administrator")
					|| Arrays.asList(groups).contains("SecurityAdministrator"));
			((NIUserAccountImpl) account).setResourceScope(admin ? GLOBAL_SCOPE : PUBLIC_SCOPE);
		}
	}

	/**
	 * @return 0 when the scope has the format described above, else a failure code
	 */
	public static int validateUserScopeFormat(String scope)
	{
		// Null fails the format check, even though convertNullUserScope maps null to PUBLIC.
		if (scope == null)
		{
			return INVALID_SCOPE_FORMAT;
		}
		if (GLOBAL_SCOPE.equals(scope))
		{
			return 0;
		}
		// For example, "AB*" and "A.b-1" pass, while "", "*AB", "AB**" and a 33-character label
		// fail.
		return scope.matches("[A-Za-z0-9_.\\-]{1,32}\\*?") ? 0 : INVALID_SCOPE_FORMAT;
	}

	/**
	 * The standard form of a scope: PUBLIC for null, the scope itself otherwise.
	 */
	public static String convertNullUserScope(String scope)
	{
		return (scope == null) ? PUBLIC_SCOPE : scope;
	}

	/**
	 * Whether a user of scope owner may handle resources and accounts of scope target: "*" covers
	 * every scope, "AB*" covers AB, ABC and ABC*, and any other scope covers only itself.
	 */
	static boolean covers(String owner, String target)
	{
		if (owner == null)
		{
			return false;
		}
		// Maps a null target to PUBLIC, so an owner of "PUB*" or "PUBLIC" covers accounts with no
		// scope.
		target = convertNullUserScope(target);
		if (owner.equals(GLOBAL_SCOPE) || owner.equals(target))
		{
			return true;
		}
		// Example: owner "AB*" strips to "AB", so "ABC" and "AB*" are covered but "A" is not; a
		// target of "*" is never covered by a prefix owner.
		return owner.endsWith("*") && !target.equals(GLOBAL_SCOPE)
				&& target.startsWith(owner.substring(0, owner.length() - 1));
	}
}
