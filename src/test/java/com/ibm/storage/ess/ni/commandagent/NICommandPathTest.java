/*
 * Sends one logical configuration command through the message router of this JVM, acting as HMC1,
 * to the node's command agent, and checks the array sites in the reply. The node is started
 * already knowing HMC1's address. The JVM's agent settings system property is replaced and its old
 * value kept for stop to restore. The router's primary address is checked before any test runs,
 * because the router cannot be set up again.
 */
package com.ibm.storage.ess.ni.commandagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.messageRouter.NIInternalMessageRouterSender;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A command goes from the message router of this JVM, set up as HMC1, to the command agent of the
 * storage node child, whose logical configuration agent runs it; the reply comes back. HMC1 listens
 * on 127.0.0.3 here (the node is told so), because a router cannot be stopped and the HMC server of
 * other test classes needs 127.0.0.1:1720.
 */
public class NICommandPathTest {
	/**
	 * Set in startNodeAndRouter; stop checks each field for null, because setup may have failed
	 * part way.
	 */
	private static NIServersTestSupport servers;
	/**
	 * Value of the com.ibm.storage.ess.ni.agent property before agentSettings replaced it; null
	 * means it was unset.
	 */
	private static String oldSettings;
	/**
	 * Only assigned inside the test, so stop terminates it only if the test got that far.
	 */
	private static NIInternalMessageRouterSender sender;

	@BeforeClass
	public static void startNodeAndRouter() throws Exception {
		servers = new NIServersTestSupport();
		servers.startNode("peer.HMC1=127.0.0.3");
		oldSettings = NIServersTestSupport.agentSettings("nodeAddress=HMC1\nprimaryIP=127.0.0.3\npeer." + NIServersTestSupport.NODE + "=127.0.0.2\n");
		assertEquals("the message router of this JVM was set up before this class ran",
				InetAddress.getByName("127.0.0.3"), NIMessageRouterMetaData.getPrimaryInetAddress());
	}

	@AfterClass
	public static void stop() throws Exception {
		// Terminated first, before the settings and the node it talks to go away.
		if (sender != null)
			sender.terminate();
		// Restores the property exactly, clearing it when it was unset before.
		if (oldSettings == null)
			System.clearProperty("com.ibm.storage.ess.ni.agent");
		else
			System.setProperty("com.ibm.storage.ess.ni.agent", oldSettings);
		if (servers != null)
			servers.stop();
	}

	@Test(timeout = 60000)
	public void commandToNodeAgentIsExecutedAndAnswered() throws Exception {
		// The command carries the reflected service method and its arguments, which the node's
		// logical configuration agent invokes.
		NICommand command = new NICommand(NILogicalConfigurationService.class.getMethod("getArraySites", NIESSID.class),
				new Object[] { new NIESSID(NIServersTestSupport.ESS) });
		// Address type 1 with the node name makes the router pass the command to the node's
		// command agent.
		command.getAddress().setDestinationAddress(new NIMessageRouterAddress(1, NIServersTestSupport.NODE));

		sender = NIInternalMessageRouterSender.getInstance();
		// Sends a batch of one command with a 30000 timeout, and takes the single reply.
		NICommand reply = sender.send(new NICommand[] { command }, 30000)[0];

		assertTrue("no reply came back: " + reply, reply.isResponse());
		// Throws any exception the node recorded in the reply, so a remote failure fails the test
		// here.
		reply.checkException();
		NIConfigQueryResult result = (NIConfigQueryResult) reply.retrieveResponseData();
		assertTrue(result.toString(), result.isSuccessful());
		List<String> firstDisks = new ArrayList<String>();
		for (Object site : result.getResourceList())
			firstDisks.add(((NIArraySite) site).getDiskSerialNumbers()[0]);
		// Sorted because the order in which the node lists array sites is not relied on.
		firstDisks.sort(null);
		assertEquals("[D100, D200, D300, D400]", firstDisks.toString());
	}
}
