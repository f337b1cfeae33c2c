/*
 * Extends the base policy with four raw Maps that translate remote user and group names into
 * console user groups and resource scopes. It also adds a switch and a name for the local
 * administrator account. Because the maps are raw types, callers cast keys and values themselves.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.util.Map;

/**
 * A remote authentication policy: users are authenticated by external authentication services,
 * and their names and groups there are mapped to the console's user groups and resource scopes.
 */
public interface NIEssAuthenticationPolicy extends NIAuthenticationPolicy {

	/**
	 * Remote user name to the names of the console user groups it gets.
	 */
	public Map getUserNameMappings();

	/**
	 * Remote group name to the names of the console user groups its members get.
	 */
	public Map getUserGroupMappings();

	/**
	 * Remote user name to the resource scope it gets.
	 */
	public Map getUserNameScopeMappings();

	/**
	 * Remote group name to the resource scope its members get.
	 */
	public Map getUserGroupScopeMappings();

	/**
	 * Whether the local administrator account may still log in under this policy.
	 */
	public boolean isLocalAdminEnabled();

	/**
	 * Pairs with isLocalAdminEnabled; note that the setter is spelled setLocalAdminEnable, without
	 * the final "d".
	 */
	public void setLocalAdminEnable(boolean enabled);

	/**
	 * The name of the local administrator account.
	 */
	public String getLocalAdminUseName();

	/**
	 * Pairs with getLocalAdminUseName; both names keep the spelling UseName.
	 */
	public void setLocalAdminUseName(String name);
}
