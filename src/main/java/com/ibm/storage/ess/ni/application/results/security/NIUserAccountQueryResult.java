/*
 * Returns the one account's details as an NIUserAccount beside the security result outcome.
 */
package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;

/**
 * A user account.
 */
public interface NIUserAccountQueryResult extends NISecurityResult {

  NIUserAccount getUserAccountDetail();
}
