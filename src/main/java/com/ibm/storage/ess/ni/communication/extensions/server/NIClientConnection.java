/*
 * Takes one accepted socket through login and then a read loop, while a separate writer thread
 * drains outQueue. The reader sets the token only after a login succeeds, and the stream's class
 * filter reads that field to refuse every class but the credentials before then; the server's
 * dispatch and answerQuery hand their answers back through send. close runs its work only once,
 * wakes the writer with a marker, closes the socket and unregisters the client, and may be called
 * from either thread or from the server.
 */
package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationLSSQuery;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationVolumeQuery;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.util.network.NINetworkAnalysis;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * One client connected to the HMC server. Its thread authenticates the client (the first object
 * the client sends is its NIAuthenticationInfo; the answer is the connection token, or the
 * NIAuthenticationFailureException before the socket is closed), then hands each NICommand the
 * client sends to the server, and each logical subsystem or volume query of an older client to the
 * server to answer. Replies and events go out in order on a writer thread, so a slow
 * client holds up nobody else.
 */
public class NIClientConnection extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NIClientConnection.class);

	/** Authentication succeeded. */
	private static final int AUTHENTICATED = 7;

	/** No credentials, or no authenticator to check them. */
	private static final int NO_AUTHENTICATION = 14;

	/** How long the handshake and the credentials may take, in milliseconds. */
	private static final int LOGIN_TIMEOUT = 60000;

	private final NICommunicationServer server;

	private final Socket socket;

	private final int port;

	/**
	 * Unbounded, so send never blocks the server's reply thread; close puts this connection itself
	 * in as a wake-up marker, which the writer never writes.
	 */
	private final LinkedBlockingQueue outQueue = new LinkedBlockingQueue();

	/**
	 * Written by run during login and by the writer afterwards; the writer starts only after
	 * login, so the two never write at once.
	 */
	private ObjectOutputStream out;

	/**
	 * Null until login succeeds; the input filter and close both test it.
	 */
	private NIClientConnectionToken token;

	private NIAuthenticationInfo authenticationInfo;

	/**
	 * Set from other threads by setAuthorizationInfo while this connection reads it.
	 */
	private volatile NIAuthorizationInfo authorizationInfo;

	/** the authentication policy the client logged in under */
	private NIAuthenticationPolicy policy;

	private String protocolInfo;

	private volatile boolean closed = false;

	NIClientConnection(NICommunicationServer server, Socket socket, int port)
	{
		super("NIClientConnection-" + socket.getInetAddress().getHostAddress() + ":" + port);
		setDaemon(true);
		this.server = server;
		this.socket = socket;
		this.port = port;
	}

	public void run()
	{
		try
		{
			// The login timeout covers the SSL handshake that getSession starts and the read of
			// the credentials; it is set back to 0 after login, so an idle client is not cut off.
			socket.setSoTimeout(LOGIN_TIMEOUT);
			if (socket instanceof SSLSocket)
			{
				SSLSession session = ((SSLSocket) socket).getSession();
				protocolInfo = session.getProtocol() + " " + session.getCipherSuite() + " port " + port;
			}
			// The output stream is built and flushed before the input stream, because the
			// ObjectInputStream constructor blocks until it has read the peer's stream header; a
			// client doing the same would otherwise leave both sides waiting.
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream())
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					Class c = super.resolveClass(desc);
					// until the client is logged in, only its credentials and their token bytes are read
					if (token == null && !NIAuthenticationInfo.class.isAssignableFrom(c) && c != byte[].class)
					{
						throw new InvalidClassException(desc.getName(), "not accepted before login");
					}
					return c;
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					if (token == null)
					{
						throw new InvalidClassException("proxy", "not accepted before login");
					}
					return super.resolveProxyClass(interfaces);
				}
			};
			Object credentials;
			try
			{
				// Only one object is read before login; a stream error other than
				// InvalidClassException ends the connection through the outer catch.
				credentials = in.readObject();
			}
			catch (InvalidClassException e)
			{
				// anything but credentials is answered as no credentials
				credentials = null;
			}
			if (!login(credentials))
			{
				return;
			}
			socket.setSoTimeout(0);
			Thread writer = new Thread(getName() + "-writer")
			{
				public void run()
				{
					writeLoop();
				}
			};
			writer.setDaemon(true);
			writer.start();
			// A failed read ends the loop through the outer catch; closed is set by close, so a
			// close that came first is not logged as an error.
			while (!closed)
			{
				Object received = in.readObject();
				if (received instanceof NICommand)
				{
					server.dispatch(this, (NICommand) received);
				}
				else if (received instanceof NILogicalConfigurationLSSQuery || received instanceof NILogicalConfigurationVolumeQuery)
				{
					server.answerQuery(this, received);
				}
				else
				{
					logger.warning("Client " + token + " sent " + received + ", not a command; ignored");
				}
			}
		}
		catch (Exception e)
		{
			// Network analysis runs only when the connection ended unexpectedly, not when close
			// came first.
			if (!closed)
			{
				logger.debug_general("Connection of client " + token + " from " + socket.getInetAddress() + " ended: " + e);
				NINetworkAnalysis.execNetworkAnalysisByClientAddress(socket.getInetAddress(), logger);
			}
		}
		finally
		{
			close();
		}
	}

	/**
	 * Authenticates the credentials the client sent with the server's authenticator, and answers
	 * with the token or the failure.
	 *
	 * @return true when the client is in
	 */
	private boolean login(Object credentials) throws IOException
	{
		// Starts as NO_AUTHENTICATION, so missing credentials, a refused object read as null, or
		// no authenticator all answer with that code.
		int rc = NO_AUTHENTICATION;
		NIClientAuthenticator authenticator;
		// Authenticator and policy are read together under the server's lock, so the recorded
		// policy is the one the authenticator used belongs to.
		synchronized (server)
		{
			authenticator = server.getClientAuthenticator();
			policy = server.getAuthenticatorPolicy();
		}
		if (credentials instanceof NIAuthenticationInfo && authenticator != null)
		{
			authenticationInfo = (NIAuthenticationInfo) credentials;
			rc = authenticator.isAuthenticated(authenticationInfo);
			if (rc == AUTHENTICATED)
			{
				authorizationInfo = authenticator.getAuthorizationInfo(authenticationInfo);
				// An authenticated user without authorization is refused with the same code as no
				// credentials.
				if (authorizationInfo == null)
				{
					rc = NO_AUTHENTICATION;
				}
			}
		}
		if (rc != AUTHENTICATED)
		{
			logger.warning("Client at " + socket.getInetAddress() + " refused, code " + rc + ", user "
					+ ((authenticationInfo == null) ? null : authenticationInfo.getUsername()));
			// The failure is written as an object on the stream; run then returns and its finally
			// closes the socket, with no token, so nothing is unregistered.
			out.writeObject(new NIAuthenticationFailureException(rc, "Authentication failed"));
			out.flush();
			return false;
		}
		// token is set before it is written, which opens the input filter for the commands that
		// follow.
		token = server.register(this);
		out.writeObject(token);
		out.flush();
		logger.debug_general("Client " + token + " user " + authorizationInfo.getUserName() + " connected from "
				+ socket.getInetAddress() + " (" + protocolInfo + ")");
		return true;
	}

	private void writeLoop()
	{
		try
		{
			while (!closed)
			{
				Object message = outQueue.take();
				if (closed)
				{
					return;
				}
				out.writeObject(message);
				out.flush();
				// each message is written whole, not as a reference to an earlier copy
				out.reset();
			}
		}
		catch (Exception e)
		{
			if (!closed)
			{
				logger.debug_general("Cannot write to client " + token + ": " + e);
			}
			// A failed write closes the whole connection, and closing the socket also ends the
			// reader.
			close();
		}
	}

	/**
	 * Queues a reply or an event for the client.
	 */
	void send(Object message)
	{
		// After close, messages are dropped without notice.
		if (!closed)
		{
			outQueue.add(message);
		}
	}

	/**
	 * Ends the connection and forgets the client.
	 */
	void close()
	{
		// The test and the set happen under this object's lock, so only the first caller goes on,
		// whichever thread it runs on.
		synchronized (this)
		{
			if (closed)
			{
				return;
			}
			closed = true;
		}
		// Wakes a writer blocked in take; it sees closed and returns without writing the marker.
		outQueue.add(this);
		try
		{
			// Closing the socket makes the reader's readObject throw, which ends run.
			socket.close();
		}
		catch (IOException e)
		{
			logger.throwable(e);
		}
		if (token != null)
		{
			server.unregister(this);
			logger.debug_general("Client " + token + " disconnected");
		}
	}

	public NIClientConnectionToken getToken()
	{
		return token;
	}

	public NIAuthenticationInfo getAuthenticationInfo()
	{
		return authenticationInfo;
	}

	/**
	 * Who the client is and what it may do; the security agent updates the returned object when
	 * an administrator changes the user's groups or scope.
	 */
	public NIAuthorizationInfo getAuthorizationInfo()
	{
		return authorizationInfo;
	}

	void setAuthorizationInfo(NIAuthorizationInfo authorizationInfo)
	{
		this.authorizationInfo = authorizationInfo;
	}

	NIAuthenticationPolicy getPolicy()
	{
		return policy;
	}

	/**
	 * @return the client as the security agent and the who-is-on query show it
	 */
	NIClientDescriptor getDescriptor()
	{
		// The volatile field is copied once, so every part of the descriptor comes from one
		// authorization; token and info are null before login, so this needs a logged-in client.
		NIAuthorizationInfo info = authorizationInfo;
		return new NIClientDescriptor(socket.getInetAddress(), info.getUserName(), info.getUserGroups(),
				(policy == null) ? null : ((NIAuthenticationPolicyID) policy.getID()).getPolicyName(),
				token, info.getUserScope(), token.getClientType(), null, protocolInfo,
				socket.getInetAddress().getHostAddress());
	}
}
