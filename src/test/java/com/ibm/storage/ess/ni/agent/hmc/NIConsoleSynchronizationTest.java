/*
 * Starts the peer console's server, then builds this JVM's side by hand: a single command
 * scheduler and processor monitor hand every command to the security service agent and push
 * replies onto a shared queue, and then the message router and the security synchronizer start.
 * The test makes changes through call on this side and through a client connection to the peer's
 * address, then checks each change on the other side. The static block sets the database home and
 * settings file properties before the later static fields and the BeforeClass method run.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIDefaultCommandScheduler;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientFactory;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two consoles keep their user stores and security settings alike: this JVM is HMC1 (its security
 * service called as the command agent calls it, its synchronizer joined to the peer as the HMC
 * server's start joins it), and the HMC server HMC2 runs beside it with its router on 127.0.0.3.
 */
public class NIConsoleSynchronizationTest {
	private static final File DUAL_HMCS_FILE = new File("/opt/essni/etc/dualHMCsConfigured");
	/**
	 * Read at class load, so cleanup deletes the file only when this run created it and leaves a
	 * file the machine already had.
	 */
	private static final boolean DUAL_HMCS_FILE_EXISTED = DUAL_HMCS_FILE.exists();
	private static final NIServersTestSupport servers;

	static {
		try {
			servers = new NIServersTestSupport();
			// Each run gets a new, empty temporary directory as the embedded database home.
			System.setProperty("db2j.system.home", Files.createTempDirectory("hmc1-db").toString() + "/");
			System.setProperty("com.ibm.storage.ess.ni.agent", servers.settingsFile("hmc1.properties", "peer.HMC2=127.0.0.3").getPath());
		}
		catch (Exception e) {
			// Class loading fails with the original cause attached, so no test runs against
			// half-set properties.
			throw new ExceptionInInitializerError(e);
		}
	}

	private static final NIAuthorizationInfo ADMIN = new NIAuthorizationInfo("admin", new String[] { "Administrator" }, "*");
	/**
	 * Filled by the response interface below; call polls one reply per scheduled command, so the
	 * test keeps only one command in flight.
	 */
	private static final BlockingQueue<NICommand> replies = new ArrayBlockingQueue<NICommand>(16);
	private static NIDefaultCommandScheduler scheduler;
	private static NICommandProcessorMonitor monitor;

	@BeforeClass
	public static void startConsoles() throws Exception {
		servers.startHMC2("127.0.0.3", "peer.HMC1=127.0.0.1", "peer.IBM.2107-75ABC010=127.0.0.2");
		// HMC2 announces itself 8 s after its start, while HMC1 is not up yet: what brings them in
		// line is HMC1's start adding HMC2 as its peer
		Thread.sleep(10000);
		scheduler = new NIDefaultCommandScheduler(1, 16, .25);
		// Every lookup returns the security service agent whatever class is asked for, so only
		// security commands can run on this processor.
		monitor = new NICommandProcessorMonitor(scheduler, new NIServicesInterface() {
			public Object getServiceInterface(Class serviceClass) {
				return NISecurityServiceAgent.getInstance();
			}
		}, new NIResponseInterface() {
			public boolean send(NICommand command) {
				// add throws when the queue is full instead of blocking the processor.
				return replies.add(command);
			}
		});
		// The processors must be running before call schedules anything, or every poll would time
		// out.
		monitor.startProcessors();
		// the router, with HMC2 in its routing table, runs before the synchronizer as in the server
		NIMessageRouterFactory.getInstanceOf();
		NIHMCServer.startSecuritySynchronizer("HMC1");
	}

	@AfterClass
	public static void stopConsoles() throws Exception {
		// monitor stays null when setup failed before it was built.
		if (monitor != null)
			monitor.stopProcessors();
		servers.stop();
		// the router wrote it for the peer of this JVM; the next servers copy the machine's folder
		if (!DUAL_HMCS_FILE_EXISTED)
			DUAL_HMCS_FILE.delete();
	}

	/** Runs the security service method for admin on HMC1's command processor and gives its result. */
	private static NISecurityResult call(String method, Class<?>[] types, Object... args) throws Exception {
		// The method is found by name and exact parameter types on the service interface, so a
		// wrong name or type list fails here.
		NICommand command = new NICommand(NISecurityService.class.getMethod(method, types), args);
		command.setAuthorizationInfo(ADMIN);
		scheduler.schedule(command);
		// Waits up to 120 seconds; a timeout gives null, which fails the identity check like a
		// reply to some other command.
		NICommand reply = replies.poll(120, TimeUnit.SECONDS);
		assertTrue("no reply to " + method, reply == command);
		reply.checkException();
		return (NISecurityResult) reply.retrieveResponseData();
	}

	private static NIUserAccount account(String name) {
		return new NIUserAccountImpl(name, "look4ward", new String[] { "Monitor" }, "*");
	}

	@Test(timeout = 300000)
	public void accountsAndSettingsMadeOnEitherConsoleAreMadeOnTheOther() throws Exception {
		// The password changes first so that the later login to HMC2 with the new password shows
		// the change reached HMC2.
		NISecurityResult r = call("modifyUserAccountPassword", new Class<?>[] { String.class, String.class }, "admin", "Adm1nPass");
		assertTrue("admin's password on HMC1, code " + r.getCode(), r.isSuccessful());
		assertTrue(call("addUserAccount", new Class<?>[] { NIUserAccount.class }, account("carol")).isSuccessful());
		assertTrue(call("setMaxFailedLogins", new Class<?>[] { int.class }, 7).isSuccessful());

		// HMC2 takes admin's new password, and has HMC1's account and setting
		NIReliableCommunicationsClient rcc = NIReliableCommunicationsClientFactory.getClient(
				InetAddress.getByName("127.0.0.3"), null, "admin", "Adm1nPass");
		rcc.connect();
		try {
			NISecurityService hmc2 = new NI2107ServicesHolder(rcc).getSecurityService();
			assertTrue("carol on HMC2", hmc2.queryUserAccount("carol").isSuccessful());
			assertEquals(7, hmc2.queryMaxFailedLogins().getMaxFailedLogins());

			// and the reverse
			assertTrue(hmc2.addUserAccount(account("dave")).isSuccessful());
			// Nine matches the number of wrong logins tried below.
			assertTrue(hmc2.setMaxFailedLogins(9).isSuccessful());
		}
		finally {
			// Runs even when an assertion fails, so the connection does not outlive the test.
			rcc.disconnect();
		}
		assertTrue("dave on HMC1", call("queryUserAccount", new Class<?>[] { String.class }, "dave").isSuccessful());
		r = call("queryMaxFailedLogins", new Class<?>[0]);
		// call returns the base result type, so the query result is cast to read the limit.
		assertEquals(9, ((NIMaxFailedLoginsQueryResult) r).getMaxFailedLogins());

		// wrong logins up to the limit through HMC2 lock dave on HMC1 too
		for (int i = 0; i < 9; i++) {
			try {
				NIReliableCommunicationsClientFactory.getClient(InetAddress.getByName("127.0.0.3"), null, "dave", "Wrong1234").connect();
			}
			catch (NIAuthenticationFailureException e) {
				// counted as a failed login
			}
		}
		r = call("queryUserAccount", new Class<?>[] { String.class }, "dave");
		assertTrue("dave locked on HMC1", ((NIUserAccountQueryResult) r).getUserAccountDetail().isAccountLocked());
	}
}
