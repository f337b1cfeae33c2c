/*
 * Keeps one logged-in connection to a server alive between connect and disconnect. Two threads
 * share the socket and streams: callers write through send under the object lock, while the reader
 * thread blocks in readObject, hands every object to the receiver and removes answered commands
 * from the unanswered map. The status field drives the reader's loop: CONNECTED means read,
 * anything else means sleep and try open again, and the closed flag ends the loop. Every status
 * change is pushed to the registered listeners on the thread that made it.
 */
package com.ibm.storage.ess.ni.communication.extensions.client;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.connection.NISSLConnectionFactory;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * One SSL connection of a client to one HMC server. Connecting sends the credentials and receives
 * the connection token; commands are then written one object at a time, and a reader thread hands
 * every reply and event the server sends to the receiver. When the connection is lost, the status
 * listeners are told, the commands still unanswered are kept for the owner to send again
 * (takeUnanswered), and the thread reconnects every RECONNECT_INTERVAL ms until it succeeds, the
 * credentials are refused or disconnect is called.
 */
public class NICommunicationClient {
	/** Connected: commands can be sent. */
	public static final int CONNECTED = 1;

	/** Not connected and not trying: before connect, after disconnect or refused credentials. */
	public static final int DISCONNECTED = 2;

	/** The connection is lost or the server unreachable; the client keeps trying. */
	public static final int RECONNECTING = 4;

	/**
	 * Example: a server that comes back 12 s after the loss is reached by the third attempt, about
	 * 15 s after the loss.
	 */
	private static final long RECONNECT_INTERVAL = 5000;

	/** How long the handshake and the login may take, in milliseconds. */
	private static final int LOGIN_TIMEOUT = 60000;

	private static final Logger logger = NILoggerFactory.getLogger(NICommunicationClient.class);

	private final InetAddress address;

	private final int port;

	/**
	 * Volatile because setAuthenticationInfo may run on another thread while the reader thread's
	 * open reads it.
	 */
	private volatile NIAuthenticationInfo authenticationInfo;

	private final Consumer<Object> receiver;

	private final Vector<NICommunicationClientStatusListener> listeners = new Vector<NICommunicationClientStatusListener>();

	/** Commands sent on the current connection and not answered yet, in the order sent. */
	private final Map<NICommandID, NICommand> unanswered = Collections.synchronizedMap(new LinkedHashMap<NICommandID, NICommand>());

	private Socket socket;

	private ObjectOutputStream out;

	private ObjectInputStream in;

	private volatile NIClientConnectionToken token;

	private volatile int status = DISCONNECTED;

	/**
	 * Starts true so that the first connect goes ahead; only connect clears it, and disconnect or
	 * refused credentials set it again.
	 */
	private volatile boolean closed = true;

	private Thread reader;

	/**
	 * @param address the HMC
	 * @param port its client port, 1750 (legacy) or 1751 (NIST)
	 * @param authenticationInfo the user name and password to log in with
	 * @param receiver gets each NICommand reply and each event the server sends
	 */
	public NICommunicationClient(InetAddress address, int port, NIAuthenticationInfo authenticationInfo, Consumer<Object> receiver) {
		this.address = address;
		this.port = port;
		this.authenticationInfo = authenticationInfo;
		this.receiver = receiver;
	}

	/**
	 * Connects and starts the reader thread. When the server cannot be reached, the exception is
	 * thrown and the thread keeps trying in the background until disconnect.
	 */
	public synchronized void connect() throws NIAuthenticationFailureException, NIUnavailableServerException {
		// A connect while connected or reconnecting is ignored, so only one reader thread exists.
		if (!closed) {
			return;
		}
		// Cleared before open so that, when the server is unreachable, the reader thread started
		// below sees the client as live and keeps retrying.
		closed = false;
		NIUnavailableServerException unreachable = null;
		try {
			open();
		}
		catch (NIAuthenticationFailureException e) {
			// Refused credentials end the attempt: no reader thread is started and the client
			// stays closed.
			closed = true;
			throw e;
		}
		catch (NIUnavailableServerException e) {
			unreachable = e;
			setStatus(RECONNECTING);
		}
		reader = new Thread("NICommunicationClient-" + address.getHostAddress() + ":" + port) {
			public void run() {
				NICommunicationClient.this.run();
			}
		};
		reader.setDaemon(true);
		reader.start();
		// Thrown only after the reader is running, so the caller learns of the failure while the
		// retries already go on in the background.
		if (unreachable != null) {
			throw unreachable;
		}
	}

	/**
	 * Opens the socket and logs in: credentials out, then the token or the failure back.
	 */
	private void open() throws NIAuthenticationFailureException, NIUnavailableServerException {
		Socket s = null;
		try {
			// The third argument is true only for port 1751.
			s = ((NISSLConnectionFactory) NIConnectionFactory.getConnectionFactory()).createNewSocket(address, port, port == 1751);
			s.setSoTimeout(LOGIN_TIMEOUT);
			ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
			// Flushing the header first keeps both sides from waiting on each other's header in
			// the ObjectInputStream constructor.
			o.flush();
			ObjectInputStream i = new ObjectInputStream(s.getInputStream());
			o.writeObject(authenticationInfo);
			o.flush();
			Object answer = i.readObject();
			if (answer instanceof NIAuthenticationFailureException) {
				throw (NIAuthenticationFailureException) answer;
			}
			// A non-token answer becomes an IOException and is caught below as unreachable, so,
			// unlike a refusal, it leads to further retries.
			if (!(answer instanceof NIClientConnectionToken)) {
				throw new IOException("unexpected answer to the login: " + answer);
			}
			// With no read timeout after login, the reader can wait indefinitely for replies and
			// events.
			s.setSoTimeout(0);
			// The socket and streams are installed together under the lock, so send never pairs a
			// socket with another connection's streams.
			synchronized (this) {
				socket = s;
				out = o;
				in = i;
				token = (NIClientConnectionToken) answer;
			}
		}
		catch (NIAuthenticationFailureException e) {
			close(s);
			logger.error("HMC " + this + " refused the credentials of " + authenticationInfo.getUsername());
			throw e;
		}
		catch (Exception e) {
			close(s);
			throw new NIUnavailableServerException("HMC " + this + " cannot be reached: " + e);
		}
		logger.debug_general("Connected to HMC " + this + " as client " + token);
		setStatus(CONNECTED);
	}

	/**
	 * The reader thread: reads until the connection ends, then reconnects.
	 */
	private void run() {
		// Trace of a loss: read returns, the socket is closed, the status goes to RECONNECTING,
		// then open is tried every RECONNECT_INTERVAL until it sets CONNECTED and reading resumes.
		while (!closed) {
			if (status == CONNECTED) {
				read();
				// After disconnect, closing the socket is what ended read, so nothing is left to
				// clean up.
				if (closed) {
					break;
				}
				close(socket);
				setStatus(RECONNECTING);
			}
			try {
				Thread.sleep(RECONNECT_INTERVAL);
			}
			catch (InterruptedException e) {
				// disconnect interrupts the sleep, which ends the thread at once instead of after
				// the interval.
				break;
			}
			if (closed) {
				break;
			}
			try {
				open();
			}
			catch (NIAuthenticationFailureException e) {
				// Credentials refused on a reconnect stop the retries for good;
				// setAuthenticationInfo followed by connect starts over, since connect acts when
				// closed is true.
				closed = true;
				setStatus(DISCONNECTED);
			}
			catch (NIUnavailableServerException e) {
				logger.debug_general(e.getMessage());
			}
		}
	}

	private void read() {
		try {
			while (!closed) {
				Object received = in.readObject();
				if (received instanceof NICommand) {
					// Replies are matched by command ID; events and any other objects go to the
					// receiver without touching the map.
					unanswered.remove(((NICommand) received).getID());
				}
				receiver.accept(received);
			}
		}
		catch (Exception e) {
			// After disconnect this exception is the expected result of the socket being closed
			// under the blocked read, so it is not logged.
			if (!closed) {
				logger.warning("Connection to HMC " + this + " lost: " + e);
			}
		}
	}

	/**
	 * Writes the command to the server.
	 * 
	 * @exception NIUnavailableServerException if not connected or the write fails; the connection
	 *                is then dropped and the client reconnects
	 */
	public void send(NICommand command) throws NIUnavailableServerException {
		synchronized (this) {
			if (status != CONNECTED) {
				throw new NIUnavailableServerException("Not connected to HMC " + this);
			}
			// Registered before the write because the reader may receive the reply as soon as the
			// flush completes; registering afterwards could leave an answered command in the map.
			unanswered.put(command.getID(), command);
			try {
				out.writeObject(command);
				out.flush();
				// the next commands are written whole, not as references to this one
				out.reset();
				return;
			}
			catch (IOException e) {
				// The write failed, so the command is not counted as sent; the caller gets the
				// exception instead.
				unanswered.remove(command.getID());
				logger.warning("Sending " + command + " to HMC " + this + " failed: " + e);
			}
		}
		// Closing the socket makes the reader's blocked read fail, so the reader thread moves on
		// to reconnecting as well.
		close(socket);
		setStatus(RECONNECTING);
		throw new NIUnavailableServerException("Sending to HMC " + this + " failed");
	}

	/**
	 * @return the commands sent on the lost connection that were not answered; they are forgotten
	 *         here
	 */
	public NICommand[] takeUnanswered() {
		// The copy and the clear happen under the map's lock, which send's put also takes, so a
		// command sent meanwhile is either returned here or kept, never lost between the two
		// steps.
		synchronized (unanswered) {
			NICommand[] lost = unanswered.values().toArray(new NICommand[0]);
			unanswered.clear();
			return lost;
		}
	}

	/**
	 * Closes the connection for good and stops reconnecting.
	 */
	public void disconnect() {
		// Set first, so the reader's exception from the closed socket is not logged and both of
		// its loops exit.
		closed = true;
		close(socket);
		if (reader != null) {
			// Wakes the reader if it is sleeping between reconnect attempts.
			reader.interrupt();
		}
		setStatus(DISCONNECTED);
	}

	/**
	 * The listener is told the current status at once, then each change.
	 */
	public void registerListener(NICommunicationClientStatusListener listener) {
		listeners.add(listener);
		listener.commClientStatusChanged(this, status);
	}

	private void setStatus(int newStatus) {
		status = newStatus;
		// Takes a snapshot of the listeners, so a listener may be registered while others are
		// being told.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((NICommunicationClientStatusListener) all[i]).commClientStatusChanged(this, newStatus);
		}
	}

	private static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		}
		catch (IOException e) {
			logger.throwable(e);
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * @return the token the server gave the last connection, null before the first
	 */
	public NIClientConnectionToken getToken() {
		return token;
	}

	/**
	 * The credentials used from the next reconnect on.
	 */
	public void setAuthenticationInfo(NIAuthenticationInfo authenticationInfo) {
		this.authenticationInfo = authenticationInfo;
	}

	/**
	 * The HMC's address and port, as the traces show the channel.
	 */
	public String toString() {
		return address.getHostAddress() + ":" + port;
	}
}
