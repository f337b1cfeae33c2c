/*
 * Integration tests of the console services against one HMC server started for the whole class.
 * They use an admin client whose expired first password is replaced before any test runs. Each
 * test calls a service through NI2107ServicesHolder, then reads the effect back through a query, a
 * file in the HMC's host folder, the exported audit log or the system events. Some waits poll with
 * sleeps, since the server applies some changes later. All tests share the server, so firewall
 * rules, accounts and syslog servers made by one test stay for the others.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileStatusResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.resource.NIHMCFirewallIPRestrictionImpl;
import com.ibm.storage.ess.ni.resource.NIIPRestrictionSuspendImpl;
import com.ibm.storage.ess.ni.resource.NISyslogServerImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.services.NIConfigHMCFirewallService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NISyslogConfigurationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's own jobs through the client library and the HMC server, which runs the console
 * scripts (their stand-ins installed in /opt/esshmc/bin) and keeps the audit log: the firewall's
 * IP access rules, the syslog servers, PE packages, the dumps found on the console, the audit
 * log with its exports, and the system event of an account locked by failed logins.
 */
public class NIConsoleServicesTest {
	private static final NIESSID ESS = new NIESSID(NIServersTestSupport.ESS);
	/**
	 * Used as the admin's new password and as the first password of the accounts the tests add.
	 */
	private static final String PASSWORD = "Passw0rd1x";
	/** dumps of the storage image copied from its nodes to the console, the newer listed first */
	private static final String STATESAVE = "75ABC01.20240101.cpss";
	private static final String ODD_DUMP = "75ABC01.20240102.ODDdump";

	/**
	 * Shared by every test and made once in startHMC.
	 */
	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NI2107ServicesHolder services;

	@BeforeClass
	public static void startHMC() throws Exception {
		servers = new NIServersTestSupport();
		// The dumps are written into the HMC's own /var/adm/mm before the server starts, so it
		// finds them there.
		File mm = servers.file("hmc-hosts/var/adm/mm");
		mm.mkdirs();
		Files.write(new File(mm, STATESAVE).toPath(), "statesave".getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(mm, ODD_DUMP).toPath(), "odd dump".getBytes(StandardCharsets.US_ASCII));
		servers.startHMC();
		rcc = connect("admin", "admin");
		services = new NI2107ServicesHolder(rcc);
		// the default administrator's first password has expired: it works in its group once it is changed
		assertTrue(services.getSecurityService().modifyUserAccountPassword("admin", PASSWORD).isSuccessful());
	}

	@AfterClass
	public static void stopHMC() throws Exception {
		// The null checks cover a startHMC that failed before it made the support object or the
		// client.
		if (rcc != null)
			rcc.disconnect();
		if (servers != null)
			servers.stop();
	}

	private static NIReliableCommunicationsClient connect(String user, String password) throws Exception {
		NIReliableCommunicationsClient client = NIServersTestSupport.client(user, password);
		client.connect();
		return client;
	}

	/** The rule of HMC1's interface (1 eth1, 2 eth2) and direction (1 in, 2 out) in the firewall's query. */
	private static NIHMCFirewallIPRestriction rule(int ethernetInterface, int direction) throws Exception {
		// The query asks for HMC 1. The first rule with the given interface and direction is
		// returned, and finding none fails the test.
		NIConfigQueryResult options = services.getConfigHMCFirewallService().getHMCFirewallConfigureOptions(1);
		assertTrue(options.toString(), options.isSuccessful());
		for (Object o : options.getResourceList())
			if (o instanceof NIHMCFirewallIPRestriction && ((NIHMCFirewallIPRestriction) o).getEthernetInterface() == ethernetInterface
					&& ((NIHMCFirewallIPRestriction) o).getRestrictionDirection() == direction)
				return (NIHMCFirewallIPRestriction) o;
		throw new AssertionError("no rule of eth" + ethernetInterface + ", direction " + direction + " in " + options.getResourceList());
	}

	@Test(timeout = 60000)
	public void allowedAddressesAndAnEnabledRestrictionShowInTheNextQueryAndAMalformedAddressIsRefused() throws Exception {
		NIConfigHMCFirewallService firewall = services.getConfigHMCFirewallService();
		// A rule allowing one range on ports 22 and 443, read back below as rule(1, 1).
		NIHMCFirewallIPRestrictionImpl allow = new NIHMCFirewallIPRestrictionImpl(1, 1, 2, 1, null, true);
		allow.setIPAddresses(new String[] { "10.1.2.0/24" });
		allow.setPorts(Arrays.asList("22", "443"), "10.1.2.0/24");
		NIHMCAccessResult allowed = firewall.configureHMCFirewall(new NIHMCFirewallIPRestriction[] { allow })[0];
		assertTrue(allowed.toString(), allowed.isSuccessful());
		// A second request on the same rule sets only the restriction type, to show that enabling
		// keeps the addresses of the first request.
		NIHMCFirewallIPRestrictionImpl enable = new NIHMCFirewallIPRestrictionImpl(1, 1, 2, 1, null, true);
		enable.setRestrictionType(1);
		assertTrue(firewall.configureHMCFirewall(new NIHMCFirewallIPRestriction[] { enable })[0].isSuccessful());

		NIHMCFirewallIPRestriction eth1In = rule(1, 1);
		assertEquals("eth1's address, from the console's network interfaces", "127.0.0.1", eth1In.getEthernetIP());
		assertEquals(Arrays.asList("10.1.2.0/24"), Arrays.asList(eth1In.getIPAddresses()));
		assertEquals(Arrays.asList("22", "443"), eth1In.getPorts("10.1.2.0/24"));
		assertEquals("enabled", 1, eth1In.getRestrictionType());

		NIHMCFirewallIPRestrictionImpl malformed = new NIHMCFirewallIPRestrictionImpl(1, 1, 2, 1, null, true);
		// An address of only three parts is refused, and the stored list stays as it was.
		malformed.setIPAddresses(new String[] { "10.1.3" });
		NIHMCAccessResult refused = firewall.configureHMCFirewall(new NIHMCFirewallIPRestriction[] { malformed })[0];
		assertFalse(refused.isSuccessful());
		// The suspension request that sets nothing is refused with this same code.
		assertEquals(-1099689422, refused.getCode());
		assertEquals(Arrays.asList("10.1.2.0/24"), Arrays.asList(rule(1, 1).getIPAddresses()));
	}

	@Test(timeout = 60000)
	public void theClientIsVerifiedOnlyOnceARangeHoldingItsAddressIsAllowed() throws Exception {
		NIConfigHMCFirewallService firewall = services.getConfigHMCFirewallService();
		NIHMCAccessResult before = firewall.verifyIfClientInWhiteList(1)[0];
		assertFalse(before.isSuccessful());
		assertEquals(-1099689419, before.getCode());

		NIHMCFirewallIPRestrictionImpl allow = new NIHMCFirewallIPRestrictionImpl(1, 2, 2, 2, null, true);
		allow.setIPAddresses(new String[] { "127.0.0.0-127.0.0.9" });
		assertTrue(firewall.configureHMCFirewall(new NIHMCFirewallIPRestriction[] { allow })[0].isSuccessful());
		NIHMCAccessResult after = firewall.verifyIfClientInWhiteList(1)[0];
		assertTrue(after.toString(), after.isSuccessful());
	}

	@Test(timeout = 60000)
	public void severalRulesForHMC1InOneRequestAreSentToHMC1Alone() throws Exception {
		NIHMCFirewallIPRestriction[] rules = new NIHMCFirewallIPRestriction[3];
		for (int i = 0; i < rules.length; i++) {
			// All three rules name HMC1, so they go out in a single request and come back as one
			// result.
			NIHMCFirewallIPRestrictionImpl allow = new NIHMCFirewallIPRestrictionImpl(1, 2, 1, 1, null, true);
			allow.setIPAddresses(new String[] { "10.1.5." + i });
			rules[i] = allow;
		}
		NIHMCAccessResult[] results = services.getConfigHMCFirewallService().configureHMCFirewall(rules);
		assertEquals(1, results.length);
		assertTrue(results[0].toString(), results[0].isSuccessful());
	}

	@Test(timeout = 60000)
	public void allowingSuspensionShowsInTheNextQueryAndARequestSettingNothingIsRefused() throws Exception {
		NIConfigHMCFirewallService firewall = services.getConfigHMCFirewallService();
		// The suspension entry is built with nothing set, so setAllowSuspend(1) is its only
		// change; the same entry without it is refused below.
		NIIPRestrictionSuspendImpl allow = new NIIPRestrictionSuspendImpl(1, 0, 0, false);
		allow.setAllowSuspend(1);
		assertTrue(firewall.setAllowSuspend(new NIIPRestrictionSuspend[] { allow })[0].isSuccessful());
		NIIPRestrictionSuspend shown = null;
		// The last suspension entry of the query wins. If there is none, shown stays null and the
		// test fails on it.
		for (Object o : firewall.getHMCFirewallConfigureOptions(1).getResourceList())
			if (o instanceof NIIPRestrictionSuspend)
				shown = (NIIPRestrictionSuspend) o;
		assertEquals(1, shown.getAllowSuspend());

		NIHMCAccessResult refused = firewall.setAllowSuspend(new NIIPRestrictionSuspend[] { new NIIPRestrictionSuspendImpl(1, 0, 0, false) })[0];
		assertFalse(refused.isSuccessful());
		assertEquals(-1099689422, refused.getCode());
	}

	@Test(timeout = 60000)
	public void aPEPackageOfTheConsolesFilesIsMadeAndAnUnknownAreaIsRefused() throws Exception {
		NIFileManagementService files = services.getFileManagementService();
		// the agent reads the second argument as the package's area (0 general) and the third as the HMC
		NIOffloadFileResult offload = files.offloadPEPackage(ESS, 0, 1);
		assertTrue(offload.toString(), offload.isSuccessful());
		assertEquals(Arrays.asList("General PE Package"), offload.getFileNames());
		NIOffloadFileStatusResult status = files.queryPEPackageStatus(ESS, 0, 1);
		// Polls while the status is -1, every 100 ms for at most 10 s, then expects 0.
		for (int i = 0; i < 100 && status.getStatus() == -1; i++) {
			Thread.sleep(100);
			status = files.queryPEPackageStatus(ESS, 0, 1);
		}
		assertTrue(status.toString(), status.isSuccessful());
		assertEquals("gathered", 0, status.getStatus());
		// The package file lands in this folder inside the HMC's host folder.
		String[] packages = servers.file("hmc-hosts/var/esshmc/stub/pepkg").list();
		assertTrue(Arrays.toString(packages), Arrays.toString(packages).contains("PEPackage.75ABC01.general."));

		// Area 9 is not one the agent knows, so the offload is refused with its own code.
		NIOffloadFileResult refused = files.offloadPEPackage(ESS, 9, 1);
		assertFalse(refused.isSuccessful());
		assertEquals(-1099694077L, refused.getCode());
	}

	@Test(timeout = 60000)
	public void pstFilesExportedBeforeAnyWereMadeAreNone() throws Exception {
		File dir = Files.createTempDirectory("pst").toFile();
		try {
			NIFileManagementService files = services.getFileManagementService();
			// Nothing has made PST files on this console, so both exports give no results and the
			// directory stays empty for delete.
			assertEquals(0, files.exportFile(ESS, "PST_Apply_Result_Export_HMC_To_Client", dir, true).length);
			assertEquals(0, files.exportFile(ESS, "PST_Source_Tar_Export_HMC_To_Client", dir, true).length);
		} finally {
			dir.delete();
		}
	}

	@Test(timeout = 60000)
	public void theConsolesDumpsAreListedAndOffloadedAndADumpNotThereIsRefused() throws Exception {
		NIFileManagementService files = services.getFileManagementService();
		NIOffloadFileResult listed = files.listDumpFiles(ESS);
		assertTrue(listed.toString(), listed.isSuccessful());
		// Lists both dumps written before the start, the newer one first.
		assertEquals(Arrays.asList(ODD_DUMP, STATESAVE), listed.getFileNames());

		NIOffloadFileResult offloaded = files.offloadDumpFiles(ESS, Arrays.asList(STATESAVE));
		assertTrue(offloaded.toString(), offloaded.isSuccessful());
		NIOffloadFileStatusResult status = files.queryStatesaveStatus(ESS);
		// Polls in the same way as the PE package status, at most 10 s.
		for (int i = 0; i < 100 && status.getStatus() == -1; i++) {
			Thread.sleep(100);
			status = files.queryStatesaveStatus(ESS);
		}
		assertEquals("offloaded", 0, status.getStatus());

		// A name not on the console is refused and returned in the result's file names.
		NIOffloadFileResult refused = files.offloadDumpFiles(ESS, Arrays.asList("75ABC01.20991231.cpss"));
		assertFalse(refused.isSuccessful());
		assertEquals(-1099687679L, refused.getCode());
		assertEquals(Arrays.asList("75ABC01.20991231.cpss"), refused.getFileNames());
	}

	@Test(timeout = 60000)
	public void aCommandRunShowsInTheAuditLogExportedToTheClientAndAMonitorMayNotExportIt() throws Exception {
		// monitor1 belongs only to the Monitor group, which is used below to show that its export
		// is refused.
		assertTrue(services.getSecurityService().addUserAccount(new NIUserAccountImpl("monitor1", PASSWORD, new String[] { "Monitor" }, "*"))
				.isSuccessful());
		File dir = Files.createTempDirectory("auditlog").toFile();
		String entry = null;
		// the console writes the entry of a command as the reply passes: export until it is there
		for (int i = 0; i < 20 && entry == null; i++) {
			// the fifth argument names the HMC
			NIExportFileResult[] results = services.getFileManagementService().exportFile(ESS, NIFileManagementService.AUDIT_LOGS, dir, true, 1, null);
			assertEquals(1, results.length);
			assertTrue(results[0].toString(), results[0].isSuccessful());
			// The exported file is deleted after reading, so dir is empty at the end.
			File log = new File(dir, results[0].getRelativeFileName());
			for (String line : Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1))
				if (line.contains("userName = monitor1"))
					entry = line;
			log.delete();
		}
		// The entry starts with HMC1 and holds the acting user admin, the action code 1105 and its
		// text.
		assertTrue("no entry of the new account", entry != null && entry.startsWith("HMC1,") && entry.contains(",admin,1105,\"Add user account\","));

		NIReliableCommunicationsClient monitor = connect("monitor1", PASSWORD);
		try {
			NI2107ServicesHolder monitorServices = new NI2107ServicesHolder(monitor);
			// a new account's password has expired: the monitor works in its group once it is changed
			assertTrue(monitorServices.getSecurityService().modifyUserAccountPassword("monitor1", "Passw0rd2y").isSuccessful());
			// The export must throw NIUnauthorizedServerException; returning normally reaches
			// fail.
			monitorServices.getFileManagementService().exportFile(ESS, NIFileManagementService.AUDIT_LOGS, dir, true, 1, null);
			fail("a monitor exported the audit log");
		} catch (NIUnauthorizedServerException e) {
			// only administrators, security administrators and auditors may
		} finally {
			monitor.disconnect();
			dir.delete();
		}
	}

	@Test(timeout = 60000)
	public void anAccountLockedByFailedLoginsIsSystemEvent198UntilItIsUnlocked() throws Exception {
		assertTrue(services.getSecurityService().addUserAccount(new NIUserAccountImpl("locked1", PASSWORD, new String[] { "Monitor" }, "*"))
				.isSuccessful());
		// Makes one failed login per allowed failure, taken from the HMC's own setting, so the
		// last one locks the account.
		for (int i = services.getSecurityService().queryMaxFailedLogins().getMaxFailedLogins(); i > 0; i--) {
			try {
				connect("locked1", "Wrong1234").disconnect();
				fail("a wrong password was taken");
			} catch (NIAuthenticationFailureException e) {
				// counted as a failed login
			}
		}
		// The severity is 2 while the account is locked; after unlocking and validation the same
		// event reads 4.
		assertEquals(2, lockedEvent("locked1").getSeverity());
		// the event stays active until the account is unlocked and the events are validated
		assertTrue(services.getSecurityService().unlockUserAccount("locked1").isSuccessful());
		assertTrue(services.getSystemEventService().validateSystemEvents().isSuccessful());
		assertEquals(4, lockedEvent("locked1").getSeverity());
	}

	/** The event 198 of the user, once the HMC has stored it. */
	private static NISystemEvent lockedEvent(String user) throws Exception {
		// Polls up to 20 times, 500 ms apart, and matches the event's plain-text resource against
		// the user name.
		for (int i = 0; i < 20; i++) {
			for (Object o : services.getSystemEventService().getSystemEvents().getResourceList())
				if (((NISystemEvent) o).getEventType() == 198 && user.equals(((NISystemEventImpl) o).getResourcePlainText()))
					return (NISystemEvent) o;
			Thread.sleep(500);
		}
		throw new AssertionError("no event 198 of " + user);
	}

	@Test(timeout = 60000)
	public void anEntryTheClientLogsIsInTheAuditLogItFetches() throws Exception {
		String description = "Maintenance window opened";
		// Logs an entry with action 1204 under admin, which the export below must contain.
		services.getSecurityService().logToAuditLogFile("1204", "admin", null, null, description, "");
		File file = Files.createTempFile("audit", ".log.gz").toFile();
		try {
			assertTrue(services.getSecurityService().exportAuditLogFile("audit", file).isSuccessful());
			String log;
			// The exported audit log is gzip-compressed; InputStream.readAllBytes needs Java 9 or
			// later.
			try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
				log = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			}
			assertTrue(log, log.contains(",admin,1204,\"" + description + "\""));
		} finally {
			file.delete();
		}
	}

	/** The syslog servers the console forwards to, as its query lists them. */
	private static NISyslogServer syslogServer(String name) throws Exception {
		// Returns null when no server has the name, and fails when the name is listed more than
		// once.
		NIConfigQueryResult servers = services.getSyslogConfigurationService().getSyslogServer();
		assertTrue(servers.toString(), servers.isSuccessful());
		NISyslogServer found = null;
		for (Object o : servers.getResourceList())
			if (((NISyslogServerID) ((NISyslogServer) o).getID()).getServerName().equals(name)) {
				assertEquals("listed once", null, found);
				found = (NISyslogServer) o;
			}
		return found;
	}

	@Test(timeout = 60000)
	public void syslogServerMadeChangedAndDeletedShowsInTheNextQueryAndASecondOfTheNameIsRefused() throws Exception {
		NISyslogConfigurationService syslog = services.getSyslogConfigurationService();
		assertTrue(syslog.createSyslogServer(new NISyslogServerImpl("loghost", "10.1.4.5", 514, 1, 1, 0)).isSuccessful());
		assertEquals("10.1.4.5", syslogServer("loghost").getIP());
		assertEquals(514, syslogServer("loghost").getPort());

		// The duplicate name is refused, and the stored IP stays 10.1.4.5.
		NIConfigResult again = syslog.createSyslogServer(new NISyslogServerImpl("loghost", "10.1.4.6", 514, 1, 1, 0));
		assertFalse("a second server of the name", again.isSuccessful());
		assertEquals(-1099688130L, again.getCode());
		assertEquals("10.1.4.5", syslogServer("loghost").getIP());

		// The object from the query is changed and sent back, so all its other fields stay as
		// stored.
		NISyslogServerImpl changed = (NISyslogServerImpl) syslogServer("loghost");
		changed.setPort(1514);
		assertTrue(syslog.modifySyslogServer(changed).isSuccessful());
		assertEquals(1514, syslogServer("loghost").getPort());

		assertTrue(syslog.deleteSyslogServer(new NISyslogServerID("loghost"), 1).isSuccessful());
		assertEquals(null, syslogServer("loghost"));
		// the deletion is one system event 251 of the server
		int deleted = 0;
		// Waits up to 10 s for the event, then 2 s more, so that a second event of the deletion
		// would also be counted.
		for (int i = 0; i < 20 && deleted == 0; i++) {
			Thread.sleep(500);
			deleted = syslogEvents(251, "loghost");
		}
		Thread.sleep(2000);
		assertEquals(1, syslogEvents(251, "loghost"));
	}

	/** The system events of the type the HMC keeps for the syslog server. */
	private static int syslogEvents(int type, String name) throws Exception {
		// An event counts when both its type and its plain-text resource, the server name, match.
		int n = 0;
		for (Object o : services.getSystemEventService().getSystemEvents().getResourceList())
			if (((NISystemEvent) o).getEventType() == type && name.equals(((NISystemEventImpl) o).getResourcePlainText()))
				n++;
		return n;
	}
}
