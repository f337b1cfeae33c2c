/*
 * Builds an NIEssClientAuthenticator from a remote authentication policy that lists no
 * authentication services but enables a named local administrator. It then logs in two local
 * Administrator-group accounts with the same password, to show that local checking applies only to
 * that named account.
 */
package com.ibm.storage.ess.ni.security.authentication;

import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class NIEssClientAuthenticatorTest
{
	@BeforeClass
	public static void pointTheStoreAtATempDir() throws Exception
	{
		// As in the other security test, the home is set only when unset; here only the property
		// is set, and the helper is obtained inside the test.
		if (System.getProperty("db2j.system.home") == null)
		{
			System.setProperty("db2j.system.home", Files.createTempDirectory("ni-security") + "/");
		}
	}

	@Test
	public void whenNoAuthenticationServerAnswersOnlyTheLocalAdminLogsInLocally()
	{
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		// The "a" and "o" prefixes keep the two names distinct even if both nanoTime reads return
		// the same value.
		String admin = "a" + System.nanoTime();
		String other = "o" + System.nanoTime();
		for (String name : new String[] { admin, other })
		{
			NIUserAccountImpl account = new NIUserAccountImpl(name, "Initial1", new String[] { "Administrator" }, "*");
			// Each account's password is set by its user, so neither still has its initial
			// password.
			account.setPassword("Secret12");
			assertEquals(0, helper.insertUserAccount(account));
		}
		// a remote policy without authentication services, with the local administrator enabled
		NIEssAuthenticationPolicyImpl policy = new NIEssAuthenticationPolicyImpl(new NIAuthenticationPolicyID("Remote"), true,
			null, null, null, null, null, null, null, null, null, null, true, admin, 0);
		NIEssClientAuthenticator authenticator = new NIEssClientAuthenticator(policy);
		assertEquals(7, authenticator.isAuthenticated(new NIAuthenticationInfo(admin, "Secret12")));
		// A wrong password for the administrator gives the local result 10, not the remote 14.
		assertEquals(10, authenticator.isAuthenticated(new NIAuthenticationInfo(admin, "Wrong123")));
		// 14: not authenticated, the remote result; other local users do not fall back
		assertEquals(14, authenticator.isAuthenticated(new NIAuthenticationInfo(other, "Secret12")));
	}
}
