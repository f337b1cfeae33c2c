/*
 * Checks NIClientAuthenticatorBase against the security store. A store directory is chosen before
 * the helper is first obtained, and each test inserts accounts with unique names, since the store
 * is shared. The cases are a right and a wrong password, an unknown user, a missing password,
 * locking after the store's configured number of failed logins with a reset on success, and an
 * account that still has its initial password.
 */
package com.ibm.storage.ess.ni.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Codes of NIAuthenticationFailureException: 5 no credentials, 7 authenticated, 8 account locked,
 * 10 authentication failed.
 */
public class NIClientAuthenticatorBaseTest
{
	private static NISecurityDatabaseHelper helper;

	/**
	 * A new authenticator per test instance; the store it checks is the same for all.
	 */
	private final NIClientAuthenticatorBase authenticator = new NIClientAuthenticatorBase();

	@BeforeClass
	public static void openAStoreInATempDir() throws Exception
	{
		// Set only when unset, so a home given on the command line or by another test class in the
		// same JVM is kept; a trailing slash is added to the temp path.
		if (System.getProperty("db2j.system.home") == null)
		{
			System.setProperty("db2j.system.home", Files.createTempDirectory("ni-security") + "/");
		}
		helper = NISecurityDatabaseManager.getDatabaseHelper();
	}

	/** A new account of the group whose user has set the password (so it has not expired). */
	private static String account(String group, String password)
	{
		// The nanoTime suffix keeps names unique among tests sharing the store.
		String name = "u" + System.nanoTime();
		NIUserAccountImpl account = new NIUserAccountImpl(name, "Initial1", new String[] { group }, "*");
		account.setPassword(password);
		// insertUserAccount must return 0; any other value fails the test before a login is tried.
		assertEquals(0, helper.insertUserAccount(account));
		return name;
	}

	@Test
	public void acceptsOnlyTheRightPasswordOfAKnownUser()
	{
		String name = account("Monitor", "Secret12");
		NIAuthenticationInfo right = new NIAuthenticationInfo(name, "Secret12");
		assertEquals(7, authenticator.isAuthenticated(right));
		assertTrue(authenticator.getAuthorizationInfo(right).authorizedAs("Monitor"));
		// Differs from the right password only in case, and still fails.
		NIAuthenticationInfo wrong = new NIAuthenticationInfo(name, "secret12");
		assertEquals(10, authenticator.isAuthenticated(wrong));
		// getAuthorizationInfo gives null after a failed login.
		assertNull(authenticator.getAuthorizationInfo(wrong));
		// An unknown user gets the same 10 as a wrong password.
		assertEquals(10, authenticator.isAuthenticated(new NIAuthenticationInfo("nobody" + name, "Secret12")));
		assertEquals(5, authenticator.isAuthenticated(new NIAuthenticationInfo(name, (String) null)));
	}

	@Test
	public void locksTheAccountAfterTheConfiguredFailedLoginsInARow()
	{
		int limit = helper.getSecurityEntry().getMaxFailedLogins();
		String name = account("Monitor", "Secret12");
		NIAuthenticationInfo right = new NIAuthenticationInfo(name, "Secret12");
		NIAuthenticationInfo wrong = new NIAuthenticationInfo(name, "Wrong123");
		// limit - 1 failures, one short of a lock. With limit 3: two failures, a login that resets
		// the count, then three failures lock the account, and the right password gives 8.
		for (int i = 1; i < limit; i++)
		{
			assertEquals(10, authenticator.isAuthenticated(wrong));
		}
		// a login clears the count
		assertEquals(7, authenticator.isAuthenticated(right));
		for (int i = 1; i <= limit; i++)
		{
			assertEquals(10, authenticator.isAuthenticated(wrong));
		}
		// Once the account is locked, even the right password is refused.
		assertEquals(8, authenticator.isAuthenticated(right));
		// unlocked by an administrator, the account is usable again
		NIUserAccountImpl account = (NIUserAccountImpl) helper.getUserAccount(name);
		account.setAccountLocked(false);
		// The unlock is written back through the helper; updateUserAccount must return 0.
		assertEquals(0, helper.updateUserAccount(name, account));
		assertEquals(7, authenticator.isAuthenticated(right));
	}

	@Test
	public void anExpiredPasswordLogsInWithoutAnyRole()
	{
		String name = "u" + System.nanoTime();
		// a new account: its password expired, to be changed at the first login
		assertEquals(0, helper.insertUserAccount(new NIUserAccountImpl(name, "Initial1", new String[] { "Administrator" }, "*")));
		NIAuthenticationInfo info = new NIAuthenticationInfo(name, "Initial1");
		assertEquals(7, authenticator.isAuthenticated(info));
		// The login succeeds with 7, but the account's Administrator group grants no role.
		assertFalse(authenticator.getAuthorizationInfo(info).authorizedAs("Administrator"));
	}
}
