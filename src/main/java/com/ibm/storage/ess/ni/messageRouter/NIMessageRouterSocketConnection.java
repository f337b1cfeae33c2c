/*
 * Keeps at most one socket to one node's router, on the primary or the secondary address and port
 * as fixed by the constructor flag. open connects with a timeout, sends this process's code
 * version, reads the peer's and starts a daemon watcher that drains the input and closes that
 * socket at end of stream or on error. writeMessage reopens on demand and serializes one message
 * per call. open, writeMessage and close share the object's monitor, so socket and out change
 * together, and only after a completed handshake.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to another node's router: port 1720 on its primary address or 1732 on its
 * secondary one. On opening, both sides exchange their code version; afterwards messages go one
 * way, Java-serialized. A watcher thread closes the socket as soon as the other side closes
 * it, and the next write opens a new one.
 */
public class NIMessageRouterSocketConnection implements NIMessageRouterConnection, NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterSocketConnection.class);

	private final NIRoutingTableEntry entry;
	private final boolean primary;
	private Socket socket = null;
	private ObjectOutputStream out = null;
	private NICodeVersion version = null;

	public NIMessageRouterSocketConnection(NIRoutingTableEntry entry, boolean primary) {
		this.entry = entry;
		this.primary = primary;
	}

	private InetAddress getAddress() {
		return primary ? entry.getPrimaryIP() : entry.getSecondaryIP();
	}

	private int getPort() {
		return primary ? ESS_SERVER_PORT1 : ESS_SERVER_PORT2;
	}

	/**
	 * Connects and exchanges code versions.
	 * @return false when the other router cannot be reached
	 */
	synchronized boolean open() {
		// Drops any previous socket first; closing it makes that socket's watcher fail its read,
		// so the old thread ends too.
		close();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(getAddress(), getPort()), SOCKET_CONNECTION_TIMEOUT);
			// The connect timeout also bounds the wait for the peer's version reply; it is cleared
			// once the handshake is done so the watcher's read can block indefinitely.
			s.setSoTimeout(SOCKET_CONNECTION_TIMEOUT);
			s.setKeepAlive(true);
			s.setTcpNoDelay(true);
			// The output stream and the version are written and flushed before the input stream is
			// built, because ObjectInputStream's constructor blocks until the peer's stream header
			// arrives.
			ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
			o.writeObject(NICodeVersion.getCurrentVersion());
			o.flush();
			version = (NICodeVersion) new ObjectInputStream(s.getInputStream()).readObject();
			s.setSoTimeout(0);
			socket = s;
			out = o;
			watch(s);
			logger.debug_general("Connected to " + getName() + ", code version " + version);
			return true;
		}
		catch (Exception e) {
			logger.error("Cannot connect to " + getName() + ": " + e);
			// Only the local socket needs closing here, since close at the start already cleared
			// the fields and they were not yet set.
			closeSocket(s);
			return false;
		}
	}

	/** the other side never writes after the versions: end of stream means it closed */
	private void watch(final Socket s) {
		Thread watcher = new Thread("NIMessageRouterConnectionWatcher - " + getName()) {
			public void run() {
				try {
					InputStream in = s.getInputStream();
					while ( in.read() != -1 ) {
					}
				}
				catch (IOException e) {
					// closed on this side, or reset by the other
				}
				closeSocket(s);
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	public synchronized NIMessageRouterReturnStatus writeMessage(NIMessage message) {
		if ( (socket == null || socket.isClosed()) && !open() )
			return new NIMessageRouterReturnStatus(-9);
		try {
			out.writeObject(message);
			// reset clears the stream's table of objects already written, so a message object sent
			// again goes out in full with its current state, and the table does not keep growing.
			out.reset();
			out.flush();
			return new NIMessageRouterReturnStatus(9);
		}
		catch (IOException e) {
			logger.error("Write to " + getName() + " failed: " + e);
			// Clearing the fields makes the next writeMessage reopen instead of reusing the broken
			// stream.
			close();
			return new NIMessageRouterReturnStatus(-14);
		}
	}

	public synchronized void close() {
		closeSocket(socket);
		socket = null;
		out = null;
	}

	private static void closeSocket(Socket s) {
		if ( s != null ) {
			try {
				s.close();
			}
			catch (IOException e) {
				logger.throwable(e);
			}
		}
	}

	public String getKey() {
		return entry.getEssServerName();
	}

	public boolean isUsingPrimaryConnection() {
		return primary;
	}

	/** node name, address and port, for the trace */
	public String getName() {
		InetAddress ip = getAddress();
		return entry.getEssServerName() + "/" + (ip == null ? "-" : ip.getHostAddress()) + ":" + getPort();
	}

	/** the other router's code version, null before the first connection */
	public NICodeVersion getVersion() {
		return version;
	}
}
