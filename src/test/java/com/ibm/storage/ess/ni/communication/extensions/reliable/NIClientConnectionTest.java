/*
 * Runs the client library end to end against a node and an HMC started once for the class. One
 * test queries array sites through the HMC with an authenticated client. One creates an LSS volume
 * with the newer client and reads it back with the older client. One waits for the HMC trace to
 * show the network analysis that runs after a client disconnects. One checks that a wrong password
 * is refused at connect. All clients log in as admin at 127.0.0.1.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.client.services.NILogicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client library against the two servers as they are started: SSL connection to the HMC,
 * authentication, a query routed through the HMC to the storage node and back.
 */
public class NIClientConnectionTest {
	/**
	 * Shared by all four tests, so state they create, such as the volume, stays for the later
	 * tests.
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
		if (servers != null)
			servers.stop();
	}

	/**
	 * Null second argument to the factory; only the password varies between tests.
	 */
	private static NIReliableCommunicationsClient client(String password) throws Exception {
		return NIReliableCommunicationsClientFactory.getClient(InetAddress.getByName("127.0.0.1"), null, "admin", password);
	}

	@Test(timeout = 90000)
	public void authenticatedClientQueriesTheNodeThroughTheHMC() throws Exception {
		NIReliableCommunicationsClient rcc = client("admin");
		// Sets the command timeout before connecting; the next test uses the same value.
		rcc.setCommandTimeout(30);
		try {
			rcc.connect();
			// Confirms the session is live before any command is sent.
			assertTrue(rcc.checkConnection());
			// The 2107 holder's logical configuration service routes the query through the HMC to
			// the node.
			NIConfigQueryResult result = new NI2107ServicesHolder(rcc).getLogicalConfigurationService()
					.getArraySites(new NIESSID(NIServersTestSupport.ESS));
			assertTrue(result.toString(), result.isSuccessful());
			List<String> firstDisks = new ArrayList<String>();
			for (Object site : result.getResourceList())
				firstDisks.add(((NIArraySite) site).getDiskSerialNumbers()[0]);
			// Sorted because the order of array sites in the result is not relied on.
			firstDisks.sort(null);
			assertEquals("[D100, D200, D300, D400]", firstDisks.toString());
		}
		finally {
			rcc.disconnect();
		}
	}

	@Test(timeout = 90000)
	public void olderClientSeesTheLSSAndVolumeMadeThroughTheNewerClient() throws Exception {
		NIESSID ess = new NIESSID(NIServersTestSupport.ESS);
		NIReliableCommunicationsClient rcc = client("admin");
		rcc.setCommandTimeout(30);
		try {
			rcc.connect();
			NILogicalConfigurationService newer = new NI2107ServicesHolder(rcc).getLogicalConfigurationService();
			// A new fixed-block pool; rank 1 is placed in it next, so the volume has extents to
			// use.
			NIExtentPoolImpl pool = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
			NIServersTestSupport.rankInNewPool(newer, pool, 1);
			// Volume 0 in LSS 0x10; creating it is what makes that LSS appear for the older
			// client.
			NIVolumeID volume = new NIVolumeID(new NILSSID(ess, 0x10), 0);
			// createVolumes returns one result per volume; the single volume's result must be
			// successful.
			assertTrue(newer.createVolumes(new NIVolume[] { new NIVolumeImpl(volume, "v", NIDeviceTypeFB.Option, null, null, 0, 2097152L,
					pool.getID(), null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null) })[0].isSuccessful());
		}
		finally {
			rcc.disconnect();
		}

		// The older client talks straight to the HMC's NIST port with its own authentication, with
		// no reliable client in between.
		NILogicalConfigurationServiceImpl older = new NILogicalConfigurationServiceImpl(new NICommunicationClient(
				InetAddress.getByName("127.0.0.1"), NICommunicationServer.NIST_PORT, new NIAuthenticationInfo("admin", "admin")));
		NIConfigQueryResult lsss = older.getLogicalSubsystems(ess);
		assertTrue(lsss.toString(), lsss.isSuccessful());
		// Exactly one LSS: the node starts with none, and only the volume above creates one.
		assertEquals(1, lsss.getResourceList().size());
		assertEquals(new NILSSID(ess, 0x10), ((NILSS) lsss.getResourceList().get(0)).getID());
		List volumes = older.getVolumes(new NILSSID(ess, 0x10)).getResourceList();
		assertEquals(1, volumes.size());
		assertEquals(new NIVolumeID(new NILSSID(ess, 0x10), 0), ((NIVolume) volumes.get(0)).getID());
		// The capacity given at creation comes back unchanged through the older interface.
		assertEquals(2097152L, ((NIVolume) volumes.get(0)).getCapacity());
	}

	@Test(timeout = 30000)
	public void aClientsConnectionEndedHasTheHMCAnalyseTheNetworkToItsAddress() throws Exception {
		NIReliableCommunicationsClient rcc = client("admin");
		rcc.connect();
		rcc.disconnect();
		// the network analysis stand-in prints into the trace whether the address answered a ping
		while (!new String(Files.readAllBytes(servers.file("hmc-logs/essni.log").toPath()), StandardCharsets.UTF_8).contains("127.0.0.1 answers"))
			Thread.sleep(500);
	}

	/**
	 * Passes only when connect throws the authentication failure; finally still disconnects the
	 * half-opened client.
	 */
	@Test(timeout = 60000, expected = NIAuthenticationFailureException.class)
	public void wrongPasswordIsRefused() throws Exception {
		NIReliableCommunicationsClient rcc = client("wrong");
		try {
			rcc.connect();
		}
		finally {
			rcc.disconnect();
		}
	}
}
