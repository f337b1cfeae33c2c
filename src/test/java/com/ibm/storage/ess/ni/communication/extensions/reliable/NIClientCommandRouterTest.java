/*
 * Checks how the client command router picks an HMC channel for a command. Two recording channels
 * replace real connections, and the tests drive the router only through status reports. A
 * connected channel is preferred, then one in status 5, and never a reconnecting or disconnected
 * one. Commands for a node avoid the HMC whose internal network is reported down, unless both are
 * reported down. A fast CCW read's reply can mark the network of the HMC it went through, but only
 * once.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NIClientCommandRouterTest
{
	/** A channel to one HMC that takes every command it is given. */
	private static class Channel extends NICommunicationClient
	{
		/**
		 * Commands in the order the router handed them over; tests compare its size before and
		 * after routing.
		 */
		final List<NICommand> sent = new ArrayList<NICommand>();

		Channel()
		{
			// Loopback, port 0 and null arguments: this channel never connects, because send is
			// overridden.
			super(InetAddress.getLoopbackAddress(), 0, null, null);
		}

		public void send(NICommand command)
		{
			sent.add(command);
		}
	}

	private final Channel hmc1 = new Channel();

	private final Channel hmc2 = new Channel();

	/** Both channels told the router at once that they are disconnected. */
	private final NIClientCommandRouter router = new NIClientCommandRouter(new NICommunicationClient[] { hmc1, hmc2 }, 2, null);

	private static NICommand command(Method method, Object[] args, String destination) throws Exception
	{
		NICommand command = new NICommand(method, args);
		// Destinations starting with HMC get address type 2; anything else, such as a node name,
		// gets type 1.
		command.getAddress().setDestinationAddress(new NIMessageRouterAddress(destination.startsWith("HMC") ? 2 : 1, destination));
		return command;
	}

	/**
	 * Only checks that the expected channel got one more command; a send on the other channel is
	 * not checked here.
	 */
	private void routeAndExpect(NICommand command, Channel expected) throws Exception
	{
		int before = expected.sent.size();
		// Null for the second argument and a limit of 3000 for the wait.
		router.route(command, null, 3000);
		assertEquals(before + 1, expected.sent.size());
	}

	@Test
	public void prefersAConnectedChannelThenOneAtFiveAndNeverADownOne() throws Exception
	{
		NICommand toHmc = command(Runnable.class.getMethod("run"), null, "HMC1");
		router.commClientStatusChanged(hmc2, NICommunicationClient.CONNECTED);
		// Only hmc2 is connected, so it is used even though hmc1 comes first.
		routeAndExpect(toHmc, hmc2);
		router.commClientStatusChanged(hmc1, NICommunicationClient.CONNECTED);
		// With both connected, hmc1, the first channel, wins.
		routeAndExpect(toHmc, hmc1);
		router.commClientStatusChanged(hmc1, 5);
		// hmc1 at status 5 loses to hmc2, which is still connected.
		routeAndExpect(toHmc, hmc2);
		router.commClientStatusChanged(hmc2, NICommunicationClient.RECONNECTING);
		// A reconnecting channel is never picked, so hmc1 at status 5 is used.
		routeAndExpect(toHmc, hmc1);
	}

	@Test(timeout = 10000)
	public void timesOutUnavailableWhenNoHMCIsConnected() throws Exception
	{
		// Real clients that are never connected, so the router has no channel to use.
		NICommunicationClient[] disconnected = { new NICommunicationClient(InetAddress.getLoopbackAddress(), 0, null, null),
			new NICommunicationClient(InetAddress.getLoopbackAddress(), 0, null, null) };
		NIClientCommandRouter router = new NIClientCommandRouter(disconnected, 2, new NIClientConnectionToken(1));
		try
		{
			// After waiting 1500 for a connection, the route is refused as unavailable.
			router.route(command(Runnable.class.getMethod("run"), null, "HMC1"), null, 1500);
			fail("routed without a connection");
		}
		catch (NIUnavailableServerException e)
		{
			// expected
		}
	}

	@Test
	public void sendsNodeCommandsOverTheHMCWhoseInternalNetworkIsUp() throws Exception
	{
		router.commClientStatusChanged(hmc1, NICommunicationClient.CONNECTED);
		router.commClientStatusChanged(hmc2, NICommunicationClient.CONNECTED);
		NICommand toNode = command(Runnable.class.getMethod("run"), null, "ESS01");
		// Status 0 marks hmc1's internal network down.
		router.changeInternalNetworkStatus(hmc1, 0);
		assertTrue(router.isOneInternalNetDown());
		// A node command goes to hmc2, the HMC whose internal network is up.
		routeAndExpect(toNode, hmc2);
		// an HMC's own commands do not cross the internal network
		routeAndExpect(command(Runnable.class.getMethod("run"), null, "HMC1"), hmc1);
		// with both internal networks down, both are taken to be up again
		router.changeInternalNetworkStatus(hmc2, 0);
		assertFalse(router.isOneInternalNetDown());
		// Both reported down counts as both up, so the first channel, hmc1, is used again.
		routeAndExpect(toNode, hmc1);
	}

	@Test
	public void aFastCCWReplyMarksTheInternalNetworkOfTheHMCItWentThroughOnce() throws Exception
	{
		router.commClientStatusChanged(hmc1, NICommunicationClient.CONNECTED);
		router.commClientStatusChanged(hmc2, NICommunicationClient.CONNECTED);
		// Routed like any node command: both HMCs connected with their networks up, so hmc1
		// carries it.
		NICommand read = command(NIInternalFCCWService.class.getMethod("read", NIClientConnectionToken.class),
			new Object[] { new NIClientConnectionToken(7) }, "ESS01");
		routeAndExpect(read, hmc1);
		// Reported by the command's ID: the router marks the network of the HMC the read was sent
		// through, hmc1.
		router.changeInternalNetworkStatus(read.getID(), 0);
		assertTrue(router.isOneInternalNetDown());
		routeAndExpect(command(Runnable.class.getMethod("run"), null, "ESS01"), hmc2);
		// the report was used: a second one for the same command changes nothing
		router.changeInternalNetworkStatus(hmc1, 1);
		// The mapping from this ID to hmc1 was used by the first report, so this one changes
		// nothing.
		router.changeInternalNetworkStatus(read.getID(), 0);
		assertFalse(router.isOneInternalNetDown());
	}
}
