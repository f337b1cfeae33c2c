/*
 * Keeps a session's user name, group names and resource scope; the group list and the scope can
 * change under the object's lock while the session lives. Group names are stored as strings and
 * become NIUserGroupImpl objects only when they are read. Role checks go through authorizedAs,
 * which denies every group while the password is expired.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Who a client is and what it may do. It travels with the client's commands from the HMC server
 * to the nodes.
 * It holds the user's name, the names of the user groups (roles) the user works in, and the
 * resource scope. A user whose password has expired is authenticated but holds no role until the
 * password is changed. The server updates the object of an open session when an administrator
 * changes the user's groups or scope, so the methods are synchronized.
 */
public class NIAuthorizationInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The group of a session that holds no other group. */
	private static final String DEFAULT_GROUP = "Default";

	private final String userName;
	private final ArrayList<String> userGroups = new ArrayList<String>();
	private String userScope;
	private final boolean passwordExpired;

	public NIAuthorizationInfo(String userName, String[] userGroups, String userScope)
	{
		this(userName, userGroups, userScope, false);
	}

	/**
	 * @param passwordExpired true when the user must change the password before working
	 */
	public NIAuthorizationInfo(String userName, String[] userGroups, String userScope, boolean passwordExpired)
	{
		this.userName = userName;
		if (userGroups != null)
		{
			// Copies the given names as they are, including any duplicates; a null array leaves
			// the list empty, so the user holds no group.
			this.userGroups.addAll(Arrays.asList(userGroups));
		}
		this.userScope = userScope;
		this.passwordExpired = passwordExpired;
	}

	public String getUserName()
	{
		return userName;
	}

	public synchronized NIUserGroup[] getUserGroups()
	{
		// Builds fresh group objects on each call, so changing the returned array does not change
		// this object's groups.
		NIUserGroup[] groups = new NIUserGroup[userGroups.size()];
		for (int i = 0; i < groups.length; i++)
		{
			groups[i] = new NIUserGroupImpl(userGroups.get(i));
		}
		return groups;
	}

	public synchronized void addUserGroup(String userGroup)
	{
		// The contains check keeps a name from being added twice.
		if (!userGroups.contains(userGroup))
		{
			userGroups.add(userGroup);
		}
	}

	public synchronized void removeUserGroup(String userGroup)
	{
		userGroups.remove(userGroup);
	}

	public synchronized boolean isDEFAULTgroupContained()
	{
		// Unlike authorizedAs, this ignores an expired password.
		return userGroups.contains(DEFAULT_GROUP);
	}

	/**
	 * Whether the user works in the given group; never while the password is expired.
	 */
	public synchronized boolean authorizedAs(String userGroup)
	{
		return !passwordExpired && userGroups.contains(userGroup);
	}

	public synchronized String getUserScope()
	{
		return userScope;
	}

	public synchronized void setUserResourceScope(String userScope)
	{
		this.userScope = userScope;
	}
}
