/*
 * Gives the minimum length as a plain int, beside the security result outcome.
 */
package com.ibm.storage.ess.ni.application.results.security;

/**
 * The minimum length of a password.
 */
public interface NIPasswordMinLengthQueryResult extends NISecurityResult {

  int getPasswordMinLength();
}
