/*
 * Decides whether the user behind the current thread may act on a resource scope. Each check reads
 * the authorization of the current thread and passes its user scope to NIUserScopeRules.covers. A
 * null authorization counts as allowed, except in the overload that takes the authorization
 * explicitly. Group checks also require the user to be authorized as that group before the scope
 * is compared.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;

/**
 * Checks the resource scope of the user whose command the current thread runs against the scopes
 * it handles (see NIUserScopeRules.covers). Work that no client's command started (the current
 * thread is no command processor, or its command carries no authorization) is not limited.
 */
public class NIUserScopeAuthorizer
{
	/**
	 * Whether the current user may handle the account, by the account's scope.
	 */
	public boolean isAuthorized(NIUserAccount account)
	{
		// A null account scope reaches covers as null, which covers treats as PUBLIC.
		return isAuthorized(account.getResourceScope());
	}

	/**
	 * Whether the current user's scope covers the scope.
	 */
	public boolean isAuthorized(String scope)
	{
		NIAuthorizationInfo authInfo = getCurrentAuthorizationInfo();
		// Short-circuits on null, so threads without authorization pass without a scope
		// comparison.
		return authInfo == null || NIUserScopeRules.covers(authInfo.getUserScope(), scope);
	}

	/**
	 * Whether the current user works in the group with a scope that covers the scope (for "*": with
	 * the scope of all resources).
	 */
	public boolean isAuthorizedAs(String userGroup, String scope)
	{
		NIAuthorizationInfo authInfo = getCurrentAuthorizationInfo();
		return authInfo == null || isAuthorizedAs(authInfo, userGroup, scope);
	}

	/**
	 * Whether the given user works in the group with a scope that covers the scope; false for null.
	 */
	public boolean isAuthorizedAs(NIAuthorizationInfo authInfo, String userGroup, String scope)
	{
		// Both conditions must hold; a user who covers the scope but is not authorized as the
		// group is refused.
		return authInfo != null && authInfo.authorizedAs(userGroup)
				&& NIUserScopeRules.covers(authInfo.getUserScope(), scope);
	}

	private static NIAuthorizationInfo getCurrentAuthorizationInfo()
	{
		Thread thread = Thread.currentThread();
		// Authorization comes only from threads that are NICommandProcessor instances; any other
		// thread yields null.
		return (thread instanceof NICommandProcessor) ? ((NICommandProcessor) thread).getAuthorizationInfo() : null;
	}
}
