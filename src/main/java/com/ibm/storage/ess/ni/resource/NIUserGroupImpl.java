package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

/**
 * NIUserGroupImpl is the implementation of NIUserGroup.
 */
public class NIUserGroupImpl implements NIUserGroup {

	private static final long serialVersionUID = 1L;

	private String name;

	public NIUserGroupImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
