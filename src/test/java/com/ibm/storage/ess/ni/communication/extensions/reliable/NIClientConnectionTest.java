package com.ibm.storage.ess.ni.communication.extensions.reliable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.client.services.NILogicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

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

	private static NIReliableCommunicationsClient client(String password) throws Exception {
		return NIReliableCommunicationsClientFactory.getClient(InetAddress.getByName("127.0.0.1"), null, "admin", password);
	}

	@Test(timeout = 90000)
	public void authenticatedClientQueriesTheNodeThroughTheHMC() throws Exception {
		NIReliableCommunicationsClient rcc = client("admin");
		rcc.setCommandTimeout(30);
		try {
			rcc.connect();
			assertTrue(rcc.checkConnection());
			NIConfigQueryResult result = new NI2107ServicesHolder(rcc).getLogicalConfigurationService()
					.getArraySites(new NIESSID(NIServersTestSupport.ESS));
			assertTrue(result.toString(), result.isSuccessful());
			List<String> firstDisks = new ArrayList<String>();
			for (Object site : result.getResourceList())
				firstDisks.add(((NIArraySite) site).getDiskSerialNumbers()[0]);
			firstDisks.sort(null);
			assertEquals("[D100, D200, D300, D400]", firstDisks.toString());
		}
		finally {
			rcc.disconnect();
		}
	}

	@Test(timeout = 60000)
	public void olderClientsQueryIsAnsweredByTheNode() throws Exception {
		NILogicalConfigurationServiceImpl older = new NILogicalConfigurationServiceImpl(new NICommunicationClient(
				InetAddress.getByName("127.0.0.1"), NICommunicationServer.NIST_PORT, new NIAuthenticationInfo("admin", "admin")));
		NIConfigQueryResult result = older.getLogicalSubsystems(new NIESSID(NIServersTestSupport.ESS));
		assertTrue(result.toString(), result.isSuccessful());
		assertEquals("the sample image has no LSS yet", 0, result.getResourceList().size());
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
