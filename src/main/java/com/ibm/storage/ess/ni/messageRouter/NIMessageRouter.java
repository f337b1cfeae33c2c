package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * The message router of this process (one per process, from NIMessageRouterFactory). Components
 * register process channels and read from them; route() delivers a message to a channel of this
 * node, or writes it to the node named in its destination through the connection monitor. The
 * router listens on this node's primary address, port 1720 (and secondary address, port 1732,
 * when one is set) for the messages other nodes send here.
 */
public class NIMessageRouter implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouter.class);
	/**
	 * The classes a message from another node is read with: this project's and the JDK's (the
	 * time zone of a calendar is a sun.util.calendar.ZoneInfo).
	 */
	private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter("com.ibm.**;java.**;sun.util.calendar.ZoneInfo;!*");

	NIMessageRouter() {
	}

	/**
	 * Opens the listening sockets and puts the configured peers in the routing table.
	 */
	void start() {
		try {
			listen(NIMessageRouterMetaData.getPrimaryInetAddress(), ESS_SERVER_PORT1);
			listen(NIMessageRouterMetaData.getSecondaryInetAddress(), ESS_SERVER_PORT2);
		}
		catch (IOException e) {
			logger.error("Invalid listen address in the message router settings");
			logger.throwable(e);
		}
		// The other nodes come from the settings, not from the multicast discovery threads
		// (NIMessageRouterDiscoveryThread), which are not started: multicast does not work on the
		// loopback addresses single-machine runs use. Each peer is announced to the discovery
		// logic as if its broadcast had been heard on the primary (and secondary) network.
		String plex = NIMessageRouterMetaData.getStoragePlexName();
		for ( Map.Entry<String, String[]> peer : NIMessageRouterMetaData.getPeers().entrySet() ) {
			String[] ips = peer.getValue();
			byte[] message = new NIBroadcastMessage(peer.getKey(), plex, ips[0], ips[1]).getBytes();
			NIMessageRouterDiscoveryThread.processMessage(message, true);
			if ( ips[1] != null )
				NIMessageRouterDiscoveryThread.processMessage(message, false);
			if ( NIRoutingTable.getRoutingTable().get(peer.getKey()) == null )
				logger.error("Peer " + peer.getKey() + " of the message router settings was not taken");
		}
	}

	private void listen(InetAddress ip, int port) {
		if ( ip == null ) {
			if ( port == ESS_SERVER_PORT1 )
				logger.warning("primaryIP not set: the message router takes no messages from other nodes");
			return;
		}
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(ip, port));
		}
		catch (IOException e) {
			logger.error("The message router cannot listen on " + ip.getHostAddress() + ":" + port);
			logger.throwable(e);
			return;
		}
		logger.debug_general("Message router " + NIMessageRouterMetaData.getEssServerName() + " listening on " + ip.getHostAddress() + ":" + port);
		daemon("NIMessageRouterListener - " + ip.getHostAddress() + ":" + port, new Runnable() {
			public void run() {
				while ( !server.isClosed() ) {
					try {
						final Socket socket = server.accept();
						daemon("NIMessageRouterReader - " + socket.getRemoteSocketAddress(), new Runnable() {
							public void run() {
								read(socket);
							}
						});
					}
					catch (IOException e) {
						logger.throwable(e);
					}
				}
			}
		});
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Reads the messages of one connection from another node until it closes.
	 */
	private void read(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(SOCKET_CONNECTION_TIMEOUT);
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			in.setObjectInputFilter(MESSAGE_CLASSES);
			Object peerVersion = in.readObject();
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(NICodeVersion.getCurrentVersion());
			out.flush();
			s.setSoTimeout(0);
			logger.debug_general("Connection from " + s.getRemoteSocketAddress() + ", code version " + peerVersion);
			while ( true ) {
				Object o = in.readObject();
				if ( o instanceof NIMessage )
					deliver((NIMessage) o);
				else
					logger.error("Dropped a non-message object from " + s.getRemoteSocketAddress());
			}
		}
		catch (EOFException e) {
			logger.debug_general("Connection from " + socket.getRemoteSocketAddress() + " closed");
		}
		catch (Exception e) {
			logger.error("Connection from " + socket.getRemoteSocketAddress() + " dropped: " + e);
		}
	}

	/**
	 * Registers a process channel.
	 * @throws NIMessageRouterException when the channel number is already in use in this process
	 */
	public NIMessageRouterChannel createNIMessageRouterChannel(int processChannelID) throws NIMessageRouterException {
		NIMessageRouterChannel channel = new NIMessageRouterChannel(processChannelID);
		if ( !NIProcessChannelTable.getProcessChannelTable().add(channel) )
			throw new NIMessageRouterException("Process channel " + processChannelID + " is already in use");
		return channel;
	}

	/**
	 * Sends a message to its destination: a channel of this node, or another node.
	 */
	public NIMessageRouterReturnStatus route(NIMessage message) {
		NIMessageRouterAddress destination = message.getMessageHeader().getDestinationAddress();
		if ( destination == null ) {
			logger.error("Message without destination dropped");
			return new NIMessageRouterReturnStatus(-12);
		}
		if ( NIMessageRouterMetaData.getEssServerName().equals(destination.getEssServerName()) )
			return deliver(message);

		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(destination.getEssServerName());
		if ( entry == null ) {
			logger.error("No route to " + destination + ", message dropped");
			return new NIMessageRouterReturnStatus(-12);
		}
		NIMessageRouterConnectionMonitor monitor = NIMessageRouterConnectionMonitor.getConnectionMonitor();
		NIMessageRouterReturnStatus status = monitor.writeMessage(entry, message);
		if ( status.getStatus() == -14 ) {
			// the monitor dropped the stale connection; the retry opens a new one
			status = monitor.writeMessage(entry, message);
		}
		if ( !status.isSuccessful() )
			logger.error("Message to " + destination + " not sent, status " + status.getStatus());
		return status;
	}

	/**
	 * Puts a message for this node on the channel of this process it is addressed to.
	 */
	private NIMessageRouterReturnStatus deliver(NIMessage message) {
		NIMessageRouterAddress destination = message.getMessageHeader().getDestinationAddress();
		NIMessageRouterChannel channel = null;
		if ( destination != null && NIMessageRouterMetaData.getEssServerName().equals(destination.getEssServerName()) )
			channel = NIProcessChannelTable.getProcessChannelTable().get(destination.getProcessChannelID());
		if ( channel == null || !channel.getNIMessageRouterInputStream().deliver(message) ) {
			logger.error("No open channel " + destination + ", message from "
					+ message.getMessageHeader().getSourceAddress() + " dropped");
			return new NIMessageRouterReturnStatus(-12);
		}
		return new NIMessageRouterReturnStatus(9);
	}
}
