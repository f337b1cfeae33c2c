/*
 * Starts a node and a console, then queries hardware in one test through the physical
 * configuration service of a client logged in as admin. NVC card and slot baffle lists come from
 * the console's hardware view. A state change applied through the RAS server shows in the next
 * card query. A node password request is passed on to the node, and fails for a node that does not
 * run.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ras.RasServer;

/**
 * The physical queries the nodes leave to the console, through the client against both servers:
 * answered from the console's hardware view, or passed on to the node.
 */
public class NIHMCPhysicalConfigurationTest {
	private static NIServersTestSupport servers;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Null when construction failed.
		if (servers != null)
			servers.stop();
	}

	@Test(timeout = 90000)
	public void consoleAnswersFromItsHardwareView() throws Exception {
		NIReliableCommunicationsClient rcc = NIServersTestSupport.client("admin", "admin");
		try {
			rcc.connect();
			NIPhysicalConfigurationService physical = new NI2107ServicesHolder(rcc).getPhysicalConfigurationService();
			NIESSID ess = new NIESSID(NIServersTestSupport.ESS);
			List cards = physical.getNVCCardFRUs(ess).getResourceList();
			assertEquals(2, cards.size());
			// Index 1 is card NVC1, which starts in state 0.
			assertEquals("IBM.2107-75ABC00/NVC1", ((NIHardwareResource) cards.get(1)).getID().toString());
			assertEquals(0, ((NIHardwareResource) cards.get(1)).getState());
			// A slot baffle's parent is the I/O enclosure IOE0.
			assertEquals("IBM.2107-75ABC00/IOE0",
					((NIHardwareResource) physical.getSlotBaffleFRUs(ess).getResourceList().get(0)).getParent().getID().toString());

			// Points the RAS server at the data the running servers use, so the applied event
			// changes the view the console answers from.
			System.setProperty(RasServer.DATA_PROPERTY, servers.rasData().getPath());
			// A property change event moves NVC1's State from 0 to 3.
			RasServer.apply("heartbeat:PropertyChange:IBM.2107-75ABC00/NVC1;property:State;oldValue:0;newValue:3;");
			assertEquals(3, ((NIHardwareResource) physical.getNVCCardFRUs(ess).getResourceList().get(1)).getState());

			// only the node knows its password: the console passes the request on
			assertEquals("sample-pw-0", physical.getPassword(new NIStorageServerID(ess, 0)).getPassword());
			try {
				physical.getPassword(new NIStorageServerID(ess, 1));
				throw new AssertionError("answered by another node than node 1");
			} catch (NIUnavailableServerException e) {
				// node 1 does not run
			}
		}
		finally {
			// rcc is set before the try, so this runs even when connect failed.
			rcc.disconnect();
		}
	}
}
