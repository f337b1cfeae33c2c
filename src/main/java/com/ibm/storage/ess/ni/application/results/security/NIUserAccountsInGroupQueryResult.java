/*
 * Returns the account names in a raw List, so callers cast each element.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * The names of the user accounts that belong to a user group.
 */
public interface NIUserAccountsInGroupQueryResult extends NISecurityResult {

  List getUserAccountNames();
}
