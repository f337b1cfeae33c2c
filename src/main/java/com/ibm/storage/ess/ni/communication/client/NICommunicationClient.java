/*
 * Serializes requests over one socket that is opened lazily: send opens it if needed, writes the
 * request, and reads objects until one that is not an event arrives. The socket, out and in are
 * the shared state, all used under the object lock that send holds. Any I/O failure closes the
 * socket, so the next send reconnects and logs in again. Answers that are exceptions are rethrown
 * in the caller's thread.
 */
package com.ibm.storage.ess.ni.communication.client;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The older clients' connection to a server: one SSL connection, opened at the first request, on
 * which the credentials are sent first (answered by the connection token or the refusal), then
 * each request whole, one at a time. The server answers a request with the same object holding
 * its results, or with the exception it ended with.
 */
public class NICommunicationClient {
	private static final Logger logger = NILoggerFactory.getLogger(NICommunicationClient.class);

	/** How long a request may wait for its answer, in milliseconds. */
	private static final int TIMEOUT = 900000;

	private final InetAddress address;

	private final int port;

	private final NIAuthenticationInfo authenticationInfo;

	private Socket socket;

	private ObjectOutputStream out;

	private ObjectInputStream in;

	public NICommunicationClient(InetAddress address, int port, NIAuthenticationInfo authenticationInfo) {
		this.address = address;
		this.port = port;
		this.authenticationInfo = authenticationInfo;
	}

	/**
	 * @return the answer, the request object holding its results
	 * @exception NIUnauthorizedAccessException if the server refused the credentials or the request
	 * @exception NICommunicationNotSupportedException if the server does not know the request
	 * @exception NIServerException the server's exception; NIUnavailableServerException if the
	 *                server cannot be reached, NITimeoutServerException if it did not answer in
	 *                time
	 */
	public synchronized Object send(Serializable request) throws NIServerException, NIUnauthorizedAccessException,
			NICommunicationNotSupportedException {
		Object answer;
		try {
			if (socket == null) {
				open();
			}
			out.writeObject(request);
			out.flush();
			// Resetting clears the stream's memory of written objects, so sending the same request
			// object again writes its current state instead of a back reference.
			out.reset();
			// the server pushes its events to every client; they are not the answer
			do {
				answer = in.readObject();
			} while (answer instanceof NIEventImpl);
		}
		catch (SocketTimeoutException e) {
			// Caught before IOException, of which it is a subclass; the closed socket makes the
			// next send open a fresh connection and log in again.
			close();
			throw new NITimeoutServerException(0, "No answer from " + address + ":" + port);
		}
		catch (IOException | ClassNotFoundException e) {
			// Also reached when open fails after the socket was made, so a half-opened connection
			// is never reused.
			close();
			throw new NIUnavailableServerException("Server " + address + ":" + port + " cannot be reached: " + e);
		}
		// NIServerException is tested before the generic Exception case so that the server's own
		// exception keeps its type; any other exception is flattened to its toString.
		if (answer instanceof NIServerException) {
			throw (NIServerException) answer;
		}
		if (answer instanceof NIUnauthorizedAccessException) {
			throw (NIUnauthorizedAccessException) answer;
		}
		if (answer instanceof NICommunicationNotSupportedException) {
			throw (NICommunicationNotSupportedException) answer;
		}
		if (answer instanceof Exception) {
			throw new NIServerException(0, answer.toString());
		}
		return answer;
	}

	private void open() throws IOException, ClassNotFoundException, NIUnauthorizedAccessException {
		socket = NIConnectionFactory.getConnectionFactory().createNewSocket(address, port);
		// 900000 ms is 15 minutes; a read that waits longer throws SocketTimeoutException, which
		// send turns into NITimeoutServerException.
		socket.setSoTimeout(TIMEOUT);
		out = new ObjectOutputStream(socket.getOutputStream());
		// The header must be flushed before the ObjectInputStream is created: that constructor
		// blocks until the server's header arrives, and the server waits for this side's header in
		// the same way.
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
		out.writeObject(authenticationInfo);
		out.flush();
		Object answer = in.readObject();
		// Only an NIAuthenticationFailureException refuses the login; any other object is logged
		// as the client token.
		if (answer instanceof NIAuthenticationFailureException) {
			close();
			throw new NIUnauthorizedAccessException(((NIAuthenticationFailureException) answer).getMessage());
		}
		logger.debug_general("Connected to " + address + ":" + port + " as client " + answer);
	}

	/**
	 * Closes the connection; the next request opens a new one.
	 */
	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		}
		catch (IOException e) {
			logger.throwable(e);
		}
		// Only the socket is cleared; out and in are replaced by the next open.
		socket = null;
	}
}
