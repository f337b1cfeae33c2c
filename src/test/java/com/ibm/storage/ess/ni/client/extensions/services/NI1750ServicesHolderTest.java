/*
 * Checks that calls made through the services holders reach only the storage node named in the
 * call, with node 0 running and node 1 never started. Both tests share one set of servers, started
 * once for the class and stopped after it. The first test builds the physical configuration and
 * trace services with NI1750ServicesHolder. The second builds the trace service with
 * NI2107ServicesHolder and checks the files the running node writes. In both tests, a call to node
 * 1 must fail with NIUnavailableServerException rather than be answered by node 0.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.option.NIKonaServer0Option;
import com.ibm.storage.ess.ni.option.NIKonaServer1Option;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NITraceService;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the 1750 client directs to one storage node, against the servers as they are started
 * (node 0 of the storage image runs, node 1 does not).
 */
public class NI1750ServicesHolderTest {
	/**
	 * Shared by both tests; the node must start before the HMC, which is the order of
	 * startServers.
	 */
	private static NIServersTestSupport servers;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Null when construction in startServers threw, so there is nothing to stop.
		if (servers != null)
			servers.stop();
	}

	@Test(timeout = 90000)
	public void directedCallReachesOnlyTheChosenNode() throws Exception {
		NIReliableCommunicationsClient rcc = NIServersTestSupport.client("admin", "admin");
		try {
			rcc.connect();
			// Each call on this service goes to the node named by its NIStorageServerID argument,
			// here node 0 of the ESS.
			NIPhysicalConfigurationService physical = new NI1750ServicesHolder(rcc).getPhysicalConfigurationService();
			NIESSID ess = new NIESSID(NIServersTestSupport.ESS);
			assertEquals("sample-pw-0", physical.getPassword(new NIStorageServerID(ess, 0)).getPassword());
			try {
				// Node 1 never started, so a reply here could only come from node 0.
				physical.getPassword(new NIStorageServerID(ess, 1));
				throw new AssertionError("answered by another node than node 1");
			} catch (NIUnavailableServerException e) {
				// node 1 does not run
			}
			NITraceService trace = new NI1750ServicesHolder(rcc).getTraceService();
			// The option picks the node: the Server0 option goes to node 0, which runs, so the
			// call succeeds.
			assertTrue(trace.updateSSlist(ess, NIKonaServer0Option.OPTION).isSuccessful());
			try {
				trace.updateSSlist(ess, NIKonaServer1Option.OPTION);
				throw new AssertionError("trace call answered by another node than node 1");
			} catch (NIUnavailableServerException e) {
				// node 1 does not run
			}
		}
		finally {
			rcc.disconnect();
		}
	}

	@Test(timeout = 90000)
	public void consolePassesTraceCallsOnToTheChosenNode() throws Exception {
		NIReliableCommunicationsClient rcc = NIServersTestSupport.client("admin", "admin");
		// The trace calls below write into this directory, so it must exist before the file count
		// is taken.
		File directory = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY);
		directory.mkdirs();
		File statesave = new File(directory, "cpss.trace-test");
		try {
			// One byte is enough to give the file a name for updateSSlist to list.
			Files.write(statesave.toPath(), new byte[1]);
			rcc.connect();
			NITraceService trace = new NI2107ServicesHolder(rcc).getTraceService();
			NIESSID ess = new NIESSID(NIServersTestSupport.ESS);
			// Entries counted before the package is made, so the next assertion sees exactly one
			// new entry.
			int packages = directory.list().length;
			assertTrue(trace.createPEPackage(ess, NIKonaServer0Option.OPTION).isSuccessful());
			assertEquals(packages + 1, directory.list().length);
			assertTrue(trace.updateSSlist(ess, NIKonaServer0Option.OPTION).isSuccessful());
			// The SSlist file written by updateSSlist must name the file created at the start of
			// the test.
			assertTrue(Files.readAllLines(new File(directory, "SSlist").toPath()).contains(statesave.getName()));
			try {
				trace.createPEPackage(ess, NIKonaServer1Option.OPTION);
				throw new AssertionError("PE package made by another node than node 1");
			} catch (NIUnavailableServerException e) {
				// node 1 does not run
			}
		}
		finally {
			rcc.disconnect();
			// Removed after disconnecting so a later run starts with the same directory contents.
			statesave.delete();
		}
	}
}
