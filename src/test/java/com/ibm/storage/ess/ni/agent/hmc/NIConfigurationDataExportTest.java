/*
 * Integration test of exporting a storage image's configuration data through a real node and HMC.
 * A second test checks that a result receiver shut down before it starts still ends.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The configuration data export: the client asks the HMC, the HMC's agent has the storage node's
 * agent write the image's resources to a file, fetches it and hands it to the client.
 */
public class NIConfigurationDataExportTest {

	/**
	 * The limit leaves room for two server starts of up to 60 s each.
	 */
	@Test(timeout = 120000)
	public void clientGetsAFileHoldingTheNodesConfiguration() throws Exception {
		NIServersTestSupport servers = new NIServersTestSupport();
		File dir = Files.createTempDirectory("configdata").toFile();
		try {
			servers.startNode();
			servers.startHMC();
			NIReliableCommunicationsClient rcc = NIServersTestSupport.client("admin", "admin");
			// This is longer than the 30 s the helper sets, because the export has the node write
			// the file and the HMC fetch it.
			rcc.setCommandTimeout(60);
			rcc.connect();
			NIExportFileResult[] results;
			try {
				results = new NI2107ServicesHolder(rcc).getFileManagementService()
						.exportConfigurationData(new NIESSID(NIServersTestSupport.ESS), dir, true);
			} finally {
				// Disconnecting in finally keeps the client from outliving a failed export.
				rcc.disconnect();
			}
			assertEquals("the nodes' file and the install report", 2, results.length);
			assertTrue(results[0].toString(), results[0].isSuccessful());
			assertEquals("IBM-2107-75ABC01_configData", results[0].getRelativeFileName());
			List<String> lines = Files.readAllLines(new File(dir, results[0].getRelativeFileName()).toPath(), StandardCharsets.UTF_8);
			assertTrue(lines.get(0), lines.get(0).startsWith("IBM.EssStorageFacilityImage: ")
					&& lines.get(0).contains("storageFacilityImageMTMS=\"2107-961*75ABC01\""));
			// Counts the array site resource lines; the node's sample data holds 4 of them.
			int sites = 0;
			for (String line : lines)
				sites += line.startsWith("IBM.EssArraySite: ") ? 1 : 0;
			assertEquals("the sample node's array sites", 4, sites);
		} finally {
			servers.stop();
			// The files go first, as File.delete only removes an empty directory.
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	/** A result receiver shut down before its thread runs (every send failed) ends instead of reading its closed channel for ever. */
	@Test(timeout = 30000)
	public void receiverShutDownBeforeItRunsEnds() throws Exception {
		NIGenerateConfigurationDataResultReceiver receiver = new NIGenerateConfigurationDataResultReceiver(
				new NIMRCommandCommunicator(new NIMessageRouterAddress(26, "HMC1")));
		// A daemon thread cannot keep the test JVM alive if the receiver never ends.
		receiver.setDaemon(true);
		receiver.shutdown();
		receiver.start();
		// Waits at most 5 s, so a receiver that is still alive fails the assertion below rather
		// than the 30 s test timeout.
		receiver.join(5000);
		assertFalse("the receiver still runs", receiver.isAlive());
	}
}
