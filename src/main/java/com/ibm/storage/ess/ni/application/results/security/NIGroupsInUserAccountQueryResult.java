/*
 * Returns the group names in a raw List, so callers cast each element.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * The names of the user groups a user account belongs to.
 */
public interface NIGroupsInUserAccountQueryResult extends NISecurityResult {

  List getUserGroupNames();
}
