/*
 * Records a user account change; the constructor is private, so callers must use the three factory
 * methods. Each factory fixes the kind of change, and the role and scope factories pass on the old
 * and new values. The date is taken when the event is built.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A user account was modified: its password, its roles (user groups) or its resource scope. A
 * role or scope change carries the old and the new value.
 */
public class NIUserAccountModifiedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * These codes go into the modification field, which tells how to read the two values.
	 */
	private static final int PASSWORD_MODIFIED = 0;
	private static final int ROLE_MODIFIED = 1;
	private static final int SCOPE_MODIFIED = 2;

	private String userName;
	private int modification;
	private String oldValue;
	private String newValue;

	/**
	 * Private, so the kind of change and the values can only be paired through the factories.
	 */
	private NIUserAccountModifiedEventImpl(String userName, int modification, String oldValue, String newValue) {
		super(new Date());
		this.userName = userName;
		this.modification = modification;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public static NIUserAccountModifiedEventImpl getNIUserPasswordModifiedEvent(String userName) {
		// A password change stores null for both values.
		return new NIUserAccountModifiedEventImpl(userName, PASSWORD_MODIFIED, null, null);
	}

	public static NIUserAccountModifiedEventImpl getNIUserRoleModifiedEvent(String userName, String oldGroupNames,
			String newGroupNames) {
		// The old and new group names are passed through unchanged, in that order.
		return new NIUserAccountModifiedEventImpl(userName, ROLE_MODIFIED, oldGroupNames, newGroupNames);
	}

	public static NIUserAccountModifiedEventImpl getNIUserScopeModifiedEvent(String userName, String oldScope,
			String newScope) {
		return new NIUserAccountModifiedEventImpl(userName, SCOPE_MODIFIED, oldScope, newScope);
	}
}
