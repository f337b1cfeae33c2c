/*
 * Keeps the name of the created user, its group names as one string, and its resource scope; the
 * date is taken from the clock when the object is built.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A user account was created, with its groups and resource scope.
 */
public class NIUserAccountCreatedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String userName;
	/**
	 * All group names are held in a single string, not a list.
	 */
	private String groupNames;
	private String resourceScope;

	public NIUserAccountCreatedEventImpl(String userName, String groupNames,
			String resourceScope) {
		super(new Date());
		this.userName = userName;
		this.groupNames = groupNames;
		this.resourceScope = resourceScope;
	}
}
