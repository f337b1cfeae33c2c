/*
 * Keeps one shared map from a requester name to an open socket: openNewSocket connects and stores
 * it, sendMsg writes raw bytes to it, receiveMsg reads back the bytes of a reply, and close
 * removes and closes it. The map is guarded by its own lock, held only for lookups and changes,
 * while socket I/O runs outside it.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The connections of the storage nodes' device adapters to the key servers, opened by the HMC on
 * their behalf and named by the requester (machine and partition). Messages pass through as they
 * are; a reply is what the key server sends back after a message.
 */
public class NIEKMSocketManager {

	private static final Logger logger = NILoggerFactory.getLogger(NIEKMSocketManager.class);

	private static final int CONNECT_TIMEOUT = 10000;

	/** how long a reply may take to start */
	private static final int READ_TIMEOUT = 60000;

	private static final NIEKMSocketManager manager = new NIEKMSocketManager();

	private final Map<String, Socket> sockets = new HashMap<String, Socket>();

	private NIEKMSocketManager() {
	}

	public static NIEKMSocketManager getEKMSocketManager() {
		return manager;
	}

	/**
	 * Connects to the key server; a connection already open under the name is closed first.
	 *
	 * @throws IOException when the key server cannot be reached
	 */
	public void openNewSocket(String name, byte ekmId, String ip, int port) throws IOException {
		// Removing the old entry first keeps at most one socket per name; if the new connect then
		// fails, the name has no connection at all.
		close(name);
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// A read then blocks at most 60 s before failing with a SocketTimeoutException, which
			// is an IOException.
			socket.setSoTimeout(READ_TIMEOUT);
		} catch (IOException e) {
			// The failed socket is closed here because it never enters the map.
			socket.close();
			throw e;
		}
		synchronized (sockets) {
			sockets.put(name, socket);
		}
		logger.debug_general("Connection " + name + " to key server " + ekmId + " at " + ip + ":" + port + " opened");
	}

	public void close(String name) throws IOException {
		Socket socket;
		synchronized (sockets) {
			socket = sockets.remove(name);
		}
		if (socket != null) {
			socket.close();
			logger.debug_general("Connection " + name + " closed");
		}
	}

	/**
	 * @return false when no connection is open under the name
	 */
	public boolean sendMsg(String name, byte[] data) throws IOException {
		Socket socket = get(name);
		// A missing or closed socket gives false without writing; an error during the write itself
		// is thrown.
		if (socket == null || socket.isClosed()) {
			return false;
		}
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
		return true;
	}

	/**
	 * Waits for the reply to start, then takes all of it that has arrived.
	 *
	 * @throws IOException when no connection is open, the key server closed it, or no reply came
	 */
	public byte[] receiveMsg(String name) throws IOException {
		Socket socket = get(name);
		if (socket == null) {
			throw new IOException("No connection " + name);
		}
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The first read blocks until at least one byte arrives, the stream ends, or the read
		// timeout passes.
		int n = in.read(buffer);
		if (n < 0) {
			close(name);
			throw new IOException("Key server closed connection " + name);
		}
		reply.write(buffer, 0, n);
		// Only bytes already received are taken, 4096 at a time; bytes that arrive after
		// available() reports 0 are left for the next call.
		while (in.available() > 0 && (n = in.read(buffer)) > 0) {
			reply.write(buffer, 0, n);
		}
		return reply.toByteArray();
	}

	private Socket get(String name) {
		synchronized (sockets) {
			return sockets.get(name);
		}
	}
}
