/*
 * A daemon thread probes the peer every PROBE_INTERVAL and stores the answer in a volatile flag
 * that other classes read through isPeerAlive. The probe derives the peer's name from this node's
 * name and looks it up in the router's routing table. It then tries a plain socket connect, first
 * to the primary address and then to the secondary. setPeerAlive also takes reports from
 * elsewhere, and runs the network analysis only on a change to down.
 */
package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.network.NINetworkAnalysis;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Watches the peer of this node: the other server of the pair ("X0" and "X1") or the other HMC
 * ("HMC1" and "HMC2"). A daemon thread, started with the class, looks every PROBE_INTERVAL whether
 * the peer's message router takes a connection (primary network, else secondary one). A node
 * without a peer in its routing table is alone, and its peer counts as down.
 */
public class NIPeerMonitor extends Thread implements NIESSNIConstants
{
	private static final Logger logger = NILoggerFactory.getLogger(NIPeerMonitor.class);

	private static final long PROBE_INTERVAL = 15000L;

	/**
	 * The monitor of this process.
	 */
	public static final NIPeerMonitor PEER_MONITOR = new NIPeerMonitor();

	static
	{
		PEER_MONITOR.start();
	}

	/**
	 * Until the first probe the peer is taken to be up, so that this node claims only its own
	 * resources.
	 */
	private volatile boolean peerAlive = true;

	private NIPeerMonitor()
	{
		super("NIPeerMonitor");
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			setPeerAlive(probe());
			try
			{
				// An interrupt is only logged and the loop has no exit, so the thread runs until
				// the process ends, which its daemon flag allows.
				Thread.sleep(PROBE_INTERVAL);
			}
			catch (InterruptedException e)
			{
				logger.debug_general("peer monitor interrupted");
			}
		}
	}

	/**
	 * @return the name of the peer of this node, null when this node has no name
	 */
	public static String getPeerName()
	{
		String name = NIMessageRouterMetaData.getEssServerName();
		if (name == null || name.length() == 0)
		{
			return null;
		}
		// Example: "X0" gives "X1", "X1" gives "X0", "HMC1" gives "HMC2" and "HMC2" gives "HMC1".
		// Any other last character is treated as not 1.
		char last = name.charAt(name.length() - 1);
		char peer;
		if (name.startsWith("HMC"))
		{
			peer = (last == '1') ? '2' : '1';
		}
		else
		{
			peer = (last == '1') ? '0' : '1';
		}
		return name.substring(0, name.length() - 1) + peer;
	}

	/**
	 * @return true when the peer's router took a connection
	 */
	private boolean probe()
	{
		String peerName = getPeerName();
		if (peerName == null)
		{
			return false;
		}
		// the routing table is filled when the router starts
		NIMessageRouterFactory.getInstanceOf();
		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(peerName);
		if (entry == null)
		{
			return false;
		}
		// The secondary address is tried only if the primary does not connect, each on its own
		// port. A missing address counts as no connection.
		return connects(entry.getPrimaryIP(), ESS_SERVER_PORT1) || connects(entry.getSecondaryIP(), ESS_SERVER_PORT2);
	}

	private static boolean connects(InetAddress address, int port)
	{
		if (address == null)
		{
			return false;
		}
		try (Socket socket = new Socket())
		{
			// Success means only that the port accepted a connection within
			// SOCKET_CONNECTION_TIMEOUT. The try block closes the socket at once, and any
			// exception, a timeout included, counts as down.
			socket.connect(new InetSocketAddress(address, port), SOCKET_CONNECTION_TIMEOUT);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * @return true while the peer is up
	 */
	public boolean isPeerAlive()
	{
		return peerAlive;
	}

	/**
	 * Records the state of the peer: found by the probe, or shown by a message from the peer. A peer
	 * found down has the network analysis run toward its router.
	 */
	public void setPeerAlive(boolean alive)
	{
		// Only a change is logged and, when the peer goes down, analysed, so a peer that stays
		// down does not rerun the analysis on every probe. The field is written either way.
		if (alive != peerAlive)
		{
			logger.warning("Peer " + getPeerName() + (alive ? " is up" : " is down"));
			if (!alive)
			{
				NINetworkAnalysis.execNetworkAnalysisByMRAddress(new NIMessageRouterAddress(CHANNEL_LPAR, getPeerName()),
						NIMessageRouterMetaData.getEssServerName(), logger);
			}
		}
		peerAlive = alive;
	}
}
