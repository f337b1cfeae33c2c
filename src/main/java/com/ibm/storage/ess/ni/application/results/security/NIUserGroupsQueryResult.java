/*
 * Returns the group names in a raw List of uncast elements.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * The names of the user groups.
 */
public interface NIUserGroupsQueryResult extends NISecurityResult {

  List getUserGroupNames();
}
