/*
 * Returns all account names in a raw List of uncast elements.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * The names of the user accounts.
 */
public interface NIUserAccountsQueryResult extends NISecurityResult {

  List getUserAccountNames();
}
