/*
 * A local console account with a name, user group names, a resource scope and a lock flag; it is
 * read-only here, as no setters are declared.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A user account of the console (local authentication policy).
 */
public interface NIUserAccount extends NIResource {

	public String getName();

	/**
	 * The names of the user groups of the account.
	 */
	public String[] getUserGroups();

	/**
	 * The resource scope of the account ("*" for all resources).
	 */
	public String getResourceScope();

	public boolean isAccountLocked();
}
