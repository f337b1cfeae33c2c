/*
 * Holds a user group's name, fixed at construction, and orders groups by it with case-sensitive
 * String.compareTo.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

/**
 * NIUserGroupImpl is the implementation of NIUserGroup. Groups sort by name.
 */
public class NIUserGroupImpl implements NIUserGroup, Comparable {

	private static final long serialVersionUID = 1L;

	private String name;

	public NIUserGroupImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int compareTo(Object o) {
		// The argument must be an NIUserGroup, else ClassCastException.
		return name.compareTo(((NIUserGroup) o).getName());
	}
}
