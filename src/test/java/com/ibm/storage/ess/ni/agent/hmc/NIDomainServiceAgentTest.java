/*
 * Starts a node server and a console server once for the class, logs in as admin and shares one
 * client connection and its domain service across all tests; teardown disconnects and stops both
 * servers. Each test works on the storage image the support class names and reads its change back
 * through a later query, a key retrieval or a socket. Image and facility IDs the node doesn't have
 * are checked against the not-found code. Changes a test makes, such as the image name, key
 * servers or power mode, stay in place for later tests because the servers start only once.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NISoftwarePID;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeRemote;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NISoftwareImpl;
import com.ibm.storage.ess.ni.results.NIHMCDomainResult;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import keyserver.KeyServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The domain service through the client library against the two servers: the image as its node
 * keeps it, its software PIDs, key servers with the key server stand-in, the legacy client port,
 * and power control through the console's program.
 */
public class NIDomainServiceAgentTest {
	/** the code of a storage image or facility that does not exist */
	private static final int NOT_FOUND = 0xBE741800;

	/**
	 * The image every test works on; its storage facility ID is derived from it in the power test.
	 */
	private static final NIESSID ESS = new NIESSID(NIServersTestSupport.ESS);

	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NI2107ServicesHolder services;
	private static NIDomainService domain;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
		rcc = NIServersTestSupport.client("admin", "admin");
		rcc.connect();
		services = new NI2107ServicesHolder(rcc);
		domain = services.getDomainService();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Either field is null when setup failed before it was set.
		if (rcc != null)
			rcc.disconnect();
		if (servers != null)
			servers.stop();
	}

	@Test(timeout = 60000)
	public void theImageIsTheNodesAndARenameShowsInTheNextQuery() throws Exception {
		// The first listed image is cast to its implementation class so its user name can be
		// changed and sent back.
		NIESSImpl ess = (NIESSImpl) domain.getESSs().getResourceList().get(0);
		assertEquals("lab-image", ess.getUserName());
		assertEquals("961", ess.getModel());
		ess.setUserName("renamed");
		assertTrue(domain.modifyESS(ess).isSuccessful());
		assertEquals("renamed", ((NIESS) domain.getESSs(new NIESSID[] { ESS }).getResourceList().get(0)).getUserName());
		// Only the image ID matters here: modifying an image the node doesn't have returns the
		// not-found code, not an exception.
		NIConfigResult unknown = domain.modifyESS(new NIESSImpl(new NIESSID("IBM.2107-75XYZ01"), "x", null, false, false, null, null, null, null));
		assertEquals(NOT_FOUND, unknown.getCode());
	}

	@Test(timeout = 60000)
	public void softwarePIDsComeFromTheImageRowAndTheirInstallStaysRefused() throws Exception {
		// The image reports exactly one PID, of type MCH.
		List pids = domain.getSoftwarePIDs(ESS).getResourceList();
		assertEquals(1, pids.size());
		assertEquals("MCH", ((NISoftwarePID) pids.get(0)).getType());
		assertEquals("5341-MCH", ((NISoftwarePID) pids.get(0)).getPIDNumber());
		assertTrue(domain.isPIDFunctionSupportedOnMachine(ESS));
		// The install is refused even though the machine supports PID functions, as checked just
		// above.
		assertFalse(domain.installSoftwarePID(ESS, "5341-MCZS").isSuccessful());
	}

	@Test(timeout = 90000)
	public void keyRetrievalReachesTheKeyServerTheHMCLists() throws Exception {
		// Listens on loopback at the default key server port, where key server 1 below points.
		KeyServer keyServer = new KeyServer(InetAddress.getByName("127.0.0.1"), NIEKMServer.DEFAULT_PORT);
		keyServer.start();
		try {
			// Server 1 is active on the listening port; server 2 is inactive on the next port,
			// where nothing listens, so its access test fails.
			assertTrue(domain.createEkmServer(new NIEKMServerImpl(new NIEKMServerID(1), "127.0.0.1", NIEKMServer.DEFAULT_PORT,
					NIEKMServer.ACTIVE_CONDITION, 0, 0, null, NIKeyServerProtocol.IPP)).isSuccessful());
			assertTrue(domain.createEkmServer(new NIEKMServerImpl(new NIEKMServerID(2), "127.0.0.1", NIEKMServer.DEFAULT_PORT + 1,
					NIEKMServer.INACTIVE_CONDITION, 0, 0, null, NIKeyServerProtocol.IPP)).isSuccessful());
			assertFalse(domain.testEkmAccessable(new NIEKMServerID(2))[0].isSuccessful());
			NIEncryptionGroupID group = new NIEncryptionGroupID(ESS, 1);
			// The group's retrieval test succeeds only by reaching the listening key server 1.
			assertTrue(services.getLogicalConfigurationService()
					.createEncryptionGroup(new NIEncryptionGroupImpl(group, "primary", "secondary", NIKeyServerProtocol.IPP)).isSuccessful());
			NIResult retrieval = services.getLogicalConfigurationService().testKeyRetrieval(group);
			assertTrue(retrieval.toString(), retrieval.isSuccessful());
			// After server 2 is deleted, only server 1 is listed.
			assertTrue(domain.deleteEkmServer(new NIEKMServerID(2)).isSuccessful());
			assertEquals(1, domain.getEkmServers().getResourceList().size());
		}
		finally {
			// Closed even when an assertion fails, so the port is free for the next run.
			keyServer.close();
		}
	}

	@Test(timeout = 60000)
	public void theCSMInfoNamesTheCertificateTheCSMWasInstalledWith() throws Exception {
		// The contents need not be a real certificate; only the file's name is checked.
		File cert = File.createTempFile("csmtest", ".pem");
		Files.writeString(cert.toPath(), "the CSM's certificate");
		NISoftwareImpl csm = new NISoftwareImpl(ESS, "CSM", "6.3.1", 0, 1);
		csm.loadCertificate(cert.getPath());
		assertTrue(domain.installCSM(csm)[0].isSuccessful());
		NISoftwareImpl info = (NISoftwareImpl) domain.getCSMInfo(ESS, 0).getResourceList().get(0);
		assertEquals("6.3.1", info.getVersion());
		// The stored name is the file name alone, without its directory.
		assertEquals(cert.getName(), info.getCertificateName());
	}

	@Test(timeout = 60000)
	public void port1750ClosesAndOpensAgain() throws Exception {
		// After the disable result, a TCP connect to port 1750 on loopback must be refused.
		NIHMCDomainResult[] closed = domain.disablePort1750(NIDomainService.HMC1);
		assertTrue(closed[0].isSuccessful());
		try {
			new Socket("127.0.0.1", 1750).close();
			fail("port 1750 still takes connections");
		}
		catch (ConnectException e) {
			// closed
		}
		assertTrue(domain.enablePort1750(NIDomainService.HMC1)[0].isSuccessful());
		// Throws, and so fails the test, unless the port takes connections again.
		new Socket("127.0.0.1", 1750).close();
	}

	@Test(timeout = 60000)
	public void aPowerOffAndOnAreDoneAndAModeShowsInTheNextQuery() throws Exception {
		NIStorageFacilityID sf = ESS.getStorageFacility();
		NIStorageFacility facility = (NIStorageFacility) domain.getStorageFacility(sf).getResourceList().get(0);
		// measured values of the storage system in the hardware view (stubs/ras-hmc-sample.properties)
		assertEquals(4380, facility.getMeasuredPowerUsage());
		assertEquals(24, facility.getMeasuredAverageInletTemp());
		// Each call must succeed in turn; the facility is not queried between them.
		assertTrue(domain.manualPowerOff(facility).isSuccessful());
		assertTrue(domain.manualPowerOn(facility).isSuccessful());
		assertTrue(domain.requestPowerControlMode(sf, NISFPowerControlModeRemote.Option).isSuccessful());
		// The mode requested is the one the next facility query reports.
		assertEquals(NISFPowerControlModeRemote.Option,
				((NIStorageFacility) domain.getStorageFacility(sf).getResourceList().get(0)).getPowerControlMode());
		// Enabling the energy setting on an unknown facility gives the same not-found code as an
		// unknown image.
		assertEquals(NOT_FOUND, domain.enableEnergyStar(new NIStorageFacilityID("IBM.2107-75XYZ00")).getCode());
	}
}
