/*
 * Drives the security service's account rules the way remote commands reach it. Each test builds
 * an NICommand for a service method, and the scheduler hands it to one processor thread. That
 * thread resolves the service through the anonymous services interface and posts the finished
 * command to the shared replies queue. The call helper waits for that reply, so only one command
 * is in flight at a time. All tests share one store in a new temporary directory, and each test
 * uses account names of its own, so the order the tests run in does not matter.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIDefaultCommandScheduler;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Account rules of the HMC security service, called as the command agent calls it: an
 * NICommand run by an NICommandProcessor thread for the default administrator "admin"
 * (Administrator, all resources), over a fresh Derby store holding only admin and secadmin.
 */
public class NISecurityServiceAgentAccountRulesTest {
	static {
		try {
			// The store location must be set before any class opens the store. That is why it sits
			// in the static initializer, which runs ahead of the fields and the @BeforeClass
			// method. A new temporary directory on each run gives a store holding only the default
			// accounts.
			System.setProperty("db2j.system.home", Files.createTempDirectory("security-db") + "/");
		}
		catch (Exception e) {
			// Turning the I/O failure into an initializer error stops the class from loading,
			// instead of letting the tests run against some other store.
			throw new ExceptionInInitializerError(e);
		}
		NIServersTestSupport.agentSettings("nodeAddress=HMC1\n");
	}

	private static final NIAuthorizationInfo ADMIN = new NIAuthorizationInfo("admin", new String[] { "Administrator" }, "*");
	/**
	 * Replies are added with add, which throws once 16 replies are waiting. call removes each
	 * reply before the next command is scheduled, so the queue holds at most one.
	 */
	private static final BlockingQueue<NICommand> replies = new ArrayBlockingQueue<NICommand>(16);
	private static NIDefaultCommandScheduler scheduler;
	private static NICommandProcessorMonitor monitor;

	@BeforeClass
	public static void startProcessors() {
		// The synchronizer is started before the processors so that it is running when the first
		// command reaches the service.
		NISecuritySynchronizer.getSecuritySynchronizer().start();
		scheduler = new NIDefaultCommandScheduler(1, 16, .25);
		// Every service class asked for resolves to the security service agent, the only service
		// these tests call.
		monitor = new NICommandProcessorMonitor(scheduler, new NIServicesInterface() {
			public Object getServiceInterface(Class serviceClass) {
				return NISecurityServiceAgent.getInstance();
			}
		}, new NIResponseInterface() {
			public boolean send(NICommand reply) {
				return replies.add(reply);
			}
		});
		monitor.startProcessors();
	}

	@AfterClass
	public static void stopProcessors() {
		// The monitor is null when startProcessors failed before it was made.
		if (monitor != null)
			monitor.stopProcessors();
	}

	/** Runs the security service method for admin on a command processor and gives its result. */
	private static Object call(String method, Class<?>[] types, Object... args) throws Exception {
		// The method is looked up by name and exact parameter types, so a wrong types array fails
		// here with NoSuchMethodException before anything is scheduled.
		NICommand command = new NICommand(NISecurityService.class.getMethod(method, types), args);
		command.setAuthorizationInfo(ADMIN);
		scheduler.schedule(command);
		// poll gives null after 60 seconds without a reply, which then fails the identity check
		// below with the method's name.
		NICommand reply = replies.poll(60, TimeUnit.SECONDS);
		// The processor replies with the same command object it was given, so identity shows the
		// reply belongs to this call.
		assertTrue("no reply to " + method, reply == command);
		reply.checkException();
		return reply.retrieveResponseData();
	}

	private static NISecurityResult add(String name, String password) throws Exception {
		// Every account added here gets the Monitor group and the "*" resource scope; only the
		// name and password vary.
		NIUserAccount account = new NIUserAccountImpl(name, password, new String[] { "Monitor" }, "*");
		return (NISecurityResult) call("addUserAccount", new Class<?>[] { NIUserAccount.class }, account);
	}

	private static NISecurityResult byName(String method, String name) throws Exception {
		return (NISecurityResult) call(method, new Class<?>[] { String.class }, name);
	}

	private static void assertRefused(String why, int code, NISecurityResult result) {
		assertFalse(why + ": succeeded", result.isSuccessful());
		assertEquals(why, code, result.getCode());
	}

	@Test(timeout = 120000)
	public void accountWithANameAlreadyUsedIsRefusedAndTheFirstKept() throws Exception {
		NISecurityResult first = add("watcher1", "look4ward");
		assertTrue("first add, code " + first.getCode(), first.isSuccessful());
		// Once watcher1 exists, a second add with that name gives the same refusal code as an add
		// reusing the default administrator's name. The query afterwards shows the first account
		// is still there.
		assertRefused("same name again", -1099689598, add("watcher1", "other9pass"));
		assertRefused("name of the default administrator", -1099689598, add("admin", "adm1nPass"));
		assertTrue(byName("queryUserAccount", "watcher1").isSuccessful());
	}

	@Test(timeout = 120000)
	public void passwordsBreakingThePasswordRulesAreRefusedAndNothingIsStored() throws Exception {
		// NIPasswordRules: at least the minimum length, printable without blanks, a letter and a
		// digit, not containing the user name in any case; all checked before the store is touched
		String[] bad = { "onlyletters", "12345678", "has blank1", "xWATCHER2x9", "a1", null };
		// The null entry checks that a missing password is refused with the same code as a badly
		// formed one.
		for (String password : bad)
			assertRefused("password " + password, -1099689725, add("watcher2", password));
		// After six refused adds, the query for watcher2 fails, showing that no attempt left an
		// account behind.
		assertRefused("account not stored", -1099689600, byName("queryUserAccount", "watcher2"));
		// The blank in the name gives a different code even though the password follows the rules,
		// so the name is checked before the password.
		assertRefused("bad account name is refused first", -1099689680, add("bad name", "good4pass"));
	}

	@Test(timeout = 120000)
	public void administratorCannotDeleteOwnAccountNorLockTheLastAdministrator() throws Exception {
		assertRefused("admin deletes admin", -1099688424, byName("deleteUserAccount", "admin"));
		// admin is the only Administrator of a fresh store (secadmin is a SecurityAdministrator)
		assertRefused("lock the last administrator", -1099689581, byName("lockUserAccount", "admin"));
		assertTrue("admin still there", byName("queryUserAccount", "admin").isSuccessful());
		// Deleting a name that does not exist reports success rather than failure.
		assertTrue("deleting an unknown account counts as done", byName("deleteUserAccount", "nobody7").isSuccessful());
	}

	@Test(timeout = 120000)
	public void reassignedGroupsAreTheExistingGroupsAskedEachOnce() throws Exception {
		assertTrue(add("watcher3", "look4ward").isSuccessful());
		Class<?>[] types = { String.class, String[].class };
		// Unknown groups are dropped rather than failing the change: asking for Monitor and
		// NoSuchGroup leaves only Monitor.
		assertTrue(((NISecurityResult) call("modifyUserAccountAssignment", types, "watcher3", new String[] { "Monitor", "NoSuchGroup" })).isSuccessful());
		assertEquals(Arrays.asList("Monitor"), groups("watcher3"));
		// Asking twice for the same group stores it once. The whole list is replaced, so Monitor
		// from the previous step is gone.
		assertTrue(((NISecurityResult) call("modifyUserAccountAssignment", types, "watcher3", new String[] { "OperatorLogicalConf", "OperatorLogicalConf" })).isSuccessful());
		assertEquals(Arrays.asList("OperatorLogicalConf"), groups("watcher3"));
	}

	private static List<String> groups(String name) throws Exception {
		NIUserAccountQueryResult result = (NIUserAccountQueryResult) byName("queryUserAccount", name);
		assertTrue(result.isSuccessful());
		return Arrays.asList(result.getUserAccountDetail().getUserGroups());
	}
}
