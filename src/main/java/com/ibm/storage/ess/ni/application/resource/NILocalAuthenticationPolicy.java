/*
 * Read-only password rules of the local policy, each an int: expiry days, failed-login limit,
 * minimum age, minimum length and history depth.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * The local authentication policy: user accounts are kept on the console, under these password
 * rules.
 */
public interface NILocalAuthenticationPolicy extends NIAuthenticationPolicy {

	/**
	 * Days after which a password expires.
	 */
	public int getDaysToExpire();

	/**
	 * Failed logins after which an account is locked.
	 */
	public int getMaxFailedLogins();

	/**
	 * Days before a password may be changed again.
	 */
	public int getPasswordMinAge();

	public int getPasswordMinLength();

	/**
	 * How many earlier passwords may not be reused.
	 */
	public int getPasswordHistory();
}
