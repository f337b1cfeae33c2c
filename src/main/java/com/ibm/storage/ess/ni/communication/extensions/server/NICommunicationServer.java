/*
 * Owns the process's client ports, the table of logged-in connections keyed by token, and the
 * router channel that all client traffic leaves and comes back on. getInstanceOf opens the ports
 * and connects the communicator, and only then starts the listener and reply threads, registers as
 * event forwarder and installs the user disconnector. dispatch and callNodes send commands with
 * this server as the return address; receiveReplies takes every reply and gives a query's reply to
 * its waiting group through queries, and any other reply to the connection whose token the reply's
 * ID carries.
 */
package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogCommandResponseQueue;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NILogicalConfigCommand;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationLSSQuery;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationVolumeQuery;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.connection.NISSLConnectionFactory;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIGroupCTB;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.server.NIEventForwarder;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HMC's server for the clients: it accepts SSL connections on port 1750 (legacy) and 1751
 * (NIST), authenticates each client with the authenticator of the active authentication policy,
 * sends the clients' commands through the message router from its own channel
 * (CHANNEL_ESSNI_SERVER_RECEIVER), hands the replies that come back there to the client whose
 * token they carry, and pushes every event of the event server to every client. One per process.
 */
public class NICommunicationServer implements NIEventForwarder
{
	private static final Logger logger = NILoggerFactory.getLogger(NICommunicationServer.class);

	public static final int LEGACY_PORT = 1750;

	public static final int NIST_PORT = 1751;

	/**
	 * Set only after start succeeds, so a failed start leaves it null and the next call tries
	 * again.
	 */
	private static NICommunicationServer instance = null;

	/**
	 * Keyed by NIClientConnectionToken; register, unregister, the lookups and the event path use
	 * it without the server's lock.
	 */
	private final Map connections = new ConcurrentHashMap();

	/**
	 * The commands sent for older clients' queries, by command ID, until answered: their group and
	 * index in it.
	 */
	private final Map queries = new ConcurrentHashMap();

	private final SecureRandom random = new SecureRandom();

	private final NIMessageRouterAddress address;

	private final NIMRCommandCommunicator communicator;

	private NIClientAuthenticator authenticator = null;

	/** the policy the authenticator belongs to */
	private NIAuthenticationPolicy authenticatorPolicy = null;

	/** the listener of the legacy port, null while the port is closed */
	private ServerSocket legacyListener = null;

	/**
	 * @return the server, started on first use
	 * @throws IOException when neither port can be opened or the router channel cannot be had
	 */
	public static synchronized NICommunicationServer getInstanceOf() throws IOException
	{
		if (instance == null)
		{
			NICommunicationServer server = new NICommunicationServer();
			server.start();
			instance = server;
		}
		return instance;
	}

	private NICommunicationServer()
	{
		address = new NIMessageRouterAddress(NIESSNIConstants.CHANNEL_ESSNI_SERVER_RECEIVER,
				NIMessageRouterMetaData.getEssServerName());
		communicator = new NIMRCommandCommunicator(address);
	}

	private void start() throws IOException
	{
		NISSLConnectionFactory factory = (NISSLConnectionFactory) NIConnectionFactory.getConnectionFactory();
		ServerSocket legacy = null;
		ServerSocket nist = null;
		// getSocketFactoryStatus(true) gates the legacy port and false the NIST one; a port whose
		// SSL setup did not load, or that cannot be opened, is skipped.
		if (factory.getSocketFactoryStatus(true))
		{
			legacy = open(factory, LEGACY_PORT, false);
		}
		if (factory.getSocketFactoryStatus(false))
		{
			nist = open(factory, NIST_PORT, true);
		}
		// One open port is enough to go on.
		if (legacy == null && nist == null)
		{
			throw new IOException("No client port could be opened");
		}
		try
		{
			communicator.connect();
		}
		catch (NIMessageRouterException e)
		{
			// When the router channel cannot be had, the opened ports are closed again so that a
			// later attempt can bind them.
			closeQuietly(legacy);
			closeQuietly(nist);
			throw e;
		}
		// Only the legacy listener is kept, since setLegacyPortOpen can close only that one later.
		legacyListener = legacy;
		listen(legacy, LEGACY_PORT);
		listen(nist, NIST_PORT);
		Thread replies = new Thread("NICommunicationServer-replies")
		{
			public void run()
			{
				receiveReplies();
			}
		};
		replies.setDaemon(true);
		replies.start();
		// Events and user disconnects are wired in last, once replies can flow.
		NIEventServerImpl.addForwarder(this);
		NISecurityUtil.setUserDisconnector(new NISecurityUtil.NIUserDisconnector()
		{
			public int disconnect(String userName, String requester, String reason)
			{
				return NICommunicationServer.this.disconnect(userName, requester, reason);
			}
		});
		logger.debug_general("Communication server " + address + " started");
	}

	/**
	 * @param secure true for the compliant cipher suites, false for the legacy ones
	 */
	private static ServerSocket open(NISSLConnectionFactory factory, int port, boolean secure)
	{
		// Returns null on failure, so start can go on with the other port and setLegacyPortOpen
		// can report false.
		try
		{
			return factory.createNewServerSocket(port, secure);
		}
		catch (IOException e)
		{
			logger.error("Cannot open client port " + port);
			logger.throwable(e);
			return null;
		}
	}

	private static void closeQuietly(ServerSocket socket)
	{
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			logger.throwable(e);
		}
	}

	private void listen(final ServerSocket serverSocket, final int port)
	{
		if (serverSocket == null)
		{
			return;
		}
		Thread listener = new Thread("NICommunicationServer-" + port)
		{
			public void run()
			{
				// Each accepted socket gets its own NIClientConnection thread; the loop ends when
				// the server socket is closed, which is how setLegacyPortOpen stops it.
				while (!serverSocket.isClosed())
				{
					try
					{
						Socket socket = serverSocket.accept();
						new NIClientConnection(NICommunicationServer.this, socket, port).start();
					}
					catch (IOException e)
					{
						// accept throws when the socket is closed under it, and then the thread
						// ends quietly; other errors are logged and accepting goes on.
						if (serverSocket.isClosed())
						{
							logger.debug_general("Client port " + port + " closed");
							return;
						}
						logger.error("Accepting a client on port " + port + " failed");
						logger.throwable(e);
					}
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * Opens or closes the legacy client port (1750); the clients connected through it stay.
	 *
	 * @return false when the port could not be opened
	 */
	public synchronized boolean setLegacyPortOpen(boolean open)
	{
		NISSLConnectionFactory factory = (NISSLConnectionFactory) NIConnectionFactory.getConnectionFactory();
		if (open && legacyListener == null && factory.getSocketFactoryStatus(true))
		{
			legacyListener = open(factory, LEGACY_PORT, false);
			listen(legacyListener, LEGACY_PORT);
		}
		else if (!open && legacyListener != null)
		{
			closeQuietly(legacyListener);
			legacyListener = null;
		}
		// True when the port ends in the state asked for: opening while the legacy SSL setup is
		// not loaded leaves it null and returns false.
		return (legacyListener != null) == open;
	}

	/**
	 * Ends the sessions of the user (for the security service, e.g. when the account is deleted or
	 * locked).
	 */
	private int disconnect(String userName, String requester, String reason)
	{
		// The concurrent map is iterated live, and close removes entries through unregister during
		// the iteration, which ConcurrentHashMap allows.
		for (Iterator it = connections.values().iterator(); it.hasNext();)
		{
			NIClientConnection client = (NIClientConnection) it.next();
			if (userName.equalsIgnoreCase(client.getAuthorizationInfo().getUserName()))
			{
				logger.debug_general("Client " + client.getToken() + " of " + userName + " disconnected by " + requester + ": " + reason);
				client.close();
			}
		}
		// Returns 0 whether or not a session matched.
		return 0;
	}

	/**
	 * Takes the replies that come back on the server's channel to their clients.
	 */
	private void receiveReplies()
	{
		while (true)
		{
			NICommand reply;
			try
			{
				// Blocks for the next reply; an interrupt or a router failure ends the thread, and
				// after that no reply reaches a client.
				reply = communicator.receive();
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (NIMessageRouterException e)
			{
				logger.error("Receiving replies on " + address + " failed");
				logger.throwable(e);
				return;
			}
			if (reply != null)
			{
				// every reply that passes the console is written to the audit log
				NIAuditLogCommandResponseQueue.getInstance().enqueue(reply);
			}
			// Query commands are looked up first, so a query's reply goes to its group and not to
			// the client directly.
			Object[] query = (reply == null) ? null : (Object[]) queries.remove(reply.getID());
			if (query != null)
			{
				((NIGroupCTB) query[0]).processResponse(reply, ((Integer) query[1]).intValue());
				continue;
			}
			// The client is found by the token dispatch stamped into the ID; a client that is gone
			// since then is skipped.
			NIClientConnection client = (reply == null) ? null : getClient(reply.getID().getClientID());
			if (client == null)
			{
				logger.debug_general("Reply " + reply + " dropped: its client is not connected");
			}
			else
			{
				client.send(reply);
			}
		}
	}

	/**
	 * Sends a client's command on: stamped with the client's token and authorization, answered to
	 * this server's channel. A command that cannot be sent goes back to the client at once with an
	 * NIUnavailableServerException.
	 */
	void dispatch(final NIClientConnection client, NICommand command)
	{
		// Token, authorization and return address are overwritten whatever the client put there,
		// so the reply's ID names this client and the reply comes back to this channel for
		// receiveReplies.
		command.getID().setClientID(client.getToken());
		command.setAuthorizationInfo(client.getAuthorizationInfo());
		command.getAddress().setReturnAddress(address);
		NIMessageRouterAddress destination = command.getAddress().getDestinationAddress();
		if (destination != null && NIESSNIConstants.HMC_DOMAIN_NAME.equals(destination.getEssServerName()))
		{
			// the HMC domain: this HMC, the one the client is connected to, answers
			command.getAddress().setDestinationAddress(new NIMessageRouterAddress(destination.getProcessChannelID(), address.getEssServerName()));
		}
		// A null destination or a failed send falls through to the failure reply built here.
		if (command.getAddress().getDestinationAddress() != null && communicator.send(command))
		{
			return;
		}
		// The response interface points at the client's queue, so the failure reply reaches the
		// client rather than the router.
		command.setResponseInterface(new NIResponseInterface()
		{
			public boolean send(NICommand reply)
			{
				client.send(reply);
				return true;
			}
		});
		command.callback(new NIUnavailableServerException("Destination " + command.getAddress().getDestinationAddress()
				+ " cannot be reached"));
	}

	/**
	 * Answers a query of an older client (NILogicalConfigurationLSSQuery or
	 * NILogicalConfigurationVolumeQuery) on a thread of its own: the matching call of the logical
	 * configuration service goes to the two nodes of the storage image as the client library sends
	 * it, and the query goes back holding their results combined, or the exception the call ended
	 * with.
	 */
	void answerQuery(final NIClientConnection client, final Object query)
	{
		// Runs on its own thread because callNodes blocks until the nodes answer; the connection's
		// reader keeps reading meanwhile.
		Thread thread = new Thread("NICommunicationServer-query-" + client.getToken())
		{
			public void run()
			{
				try
				{
					NIConfigQueryResult results = (NIConfigQueryResult) callNodes(client, query);
					// The answer is the client's own query object with the results set, sent back
					// in place of a reply command.
					if (query instanceof NILogicalConfigurationLSSQuery)
					{
						((NILogicalConfigurationLSSQuery) query).setResults(results);
					}
					else
					{
						((NILogicalConfigurationVolumeQuery) query).setResults(results);
					}
					client.send(query);
				}
				catch (NIServerException e)
				{
					// A server exception goes to the client as the object itself, not inside the
					// query.
					client.send(e);
				}
				catch (Exception e)
				{
					logger.throwable(e);
					// Any other failure is logged and sent as a server exception with code 0.
					client.send(new NIServerException(0, "Query " + query + " failed: " + e));
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Sends the query's service call to both nodes and waits for their answers.
	 *
	 * @return the nodes' results combined
	 */
	private Object callNodes(NIClientConnection client, Object query) throws Exception
	{
		Method method = (query instanceof NILogicalConfigurationLSSQuery) ? ((NILogicalConfigurationLSSQuery) query).getServiceMethod()
				: ((NILogicalConfigurationVolumeQuery) query).getServiceMethod();
		Object[] args = (query instanceof NILogicalConfigurationLSSQuery) ? ((NILogicalConfigurationLSSQuery) query).getArguments()
				: ((NILogicalConfigurationVolumeQuery) query).getArguments();
		// The storage image comes from the first argument, whether that is one resource ID or an
		// array; of an array only the first element is used.
		NIResourceID id = (args[0] instanceof NIResourceID[]) ? ((NIResourceID[]) args[0])[0] : (NIResourceID) args[0];
		NICommand[] commands = new NICommand[2];
		for (int i = 0; i < commands.length; i++)
		{
			commands[i] = new NILogicalConfigCommand(method, args);
			// Node i's server name is the image's name with i appended: an image named X gives X0
			// and X1.
			commands[i].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, id.getESS().toString() + i));
		}
		// Each command names the other as its peer, linking the pair.
		commands[0].setPeerID(commands[1].getID());
		commands[1].setPeerID(commands[0].getID());
		final NIGroupCTB group = new NIGroupCTB(commands);
		for (int i = 0; i < commands.length; i++)
		{
			final int index = i;
			commands[i].getID().setClientID(client.getToken());
			commands[i].setAuthorizationInfo(client.getAuthorizationInfo());
			commands[i].getAddress().setReturnAddress(address);
			// The entry goes in before the send so that a fast reply finds it; a failed send
			// removes it and answers the group here with the unavailable exception.
			queries.put(commands[i].getID(), new Object[] { group, Integer.valueOf(i) });
			if (!communicator.send(commands[i]))
			{
				queries.remove(commands[i].getID());
				commands[i].setResponseInterface(new NIResponseInterface()
				{
					public boolean send(NICommand reply)
					{
						group.processResponse(reply, index);
						return true;
					}
				});
				commands[i].callback(new NIUnavailableServerException("Destination " + commands[i].getAddress().getDestinationAddress()
						+ " cannot be reached"));
			}
		}
		// The deadline uses the first command's timeout; both commands are built alike.
		long deadline = System.currentTimeMillis() + commands[0].getTimeout();
		synchronized (group)
		{
			long left;
			while (!group.getSuccess() && (left = deadline - System.currentTimeMillis()) > 0)
			{
				group.wait(left);
			}
		}
		// The entries are removed after the wait, so a later reply is no longer matched to the
		// group.
		for (int i = 0; i < commands.length; i++)
		{
			queries.remove(commands[i].getID());
		}
		NICommand[] replies = group.getResponses();
		Object[] results = new Object[replies.length];
		// failure starts as a timeout and is replaced by each node's exception; results stays null
		// for a node that failed or did not answer.
		Exception failure = new NITimeoutServerException(0, "No answer to " + method.getName());
		Object last = null;
		for (int i = 0; i < replies.length; i++)
		{
			if (replies[i] == null)
			{
				continue;
			}
			try
			{
				replies[i].checkException();
				results[i] = replies[i].retrieveResponseData();
				last = (results[i] == null) ? last : results[i];
			}
			catch (Exception e)
			{
				logger.warning("Node " + replies[i].getAddress().getReturnAddress() + " did not answer " + method.getName() + ": " + e);
				failure = e;
			}
		}
		// The call fails only when no node gave a result, with the last node's exception or the
		// timeout; one node answering is enough.
		if (last == null)
		{
			throw failure;
		}
		// The last non-null result combines the whole array, which may hold a null for the other
		// node.
		return ((NICombinable) last).combine(results);
	}

	/**
	 * Gives the client a new token, unique among the connected clients, and lists it.
	 */
	NIClientConnectionToken register(NIClientConnection client)
	{
		NIClientConnectionToken token;
		do
		{
			// putIfAbsent draws again on a collision with a connected client's token, so tokens
			// are unique among live connections; a token freed by unregister may be drawn again.
			token = new NIClientConnectionToken(random.nextInt());
		}
		while (connections.putIfAbsent(token, client) != null);
		return token;
	}

	void unregister(NIClientConnection client)
	{
		// The two-argument remove drops the entry only while it still maps to this connection.
		connections.remove(client.getToken(), client);
	}

	/**
	 * Sends the event to every connected client.
	 */
	public void forwardEvent(NIEventImpl event)
	{
		// send only queues, so a slow client does not hold up the others.
		for (Iterator it = connections.values().iterator(); it.hasNext();)
		{
			((NIClientConnection) it.next()).send(event);
		}
	}

	/**
	 * @return the connection of the token, null when no such client is connected
	 */
	public NIClientConnection getClient(NIClientConnectionToken token)
	{
		return (token == null) ? null : (NIClientConnection) connections.get(token);
	}

	/**
	 * @param token the connection token in hexadecimal
	 * @return the client's descriptor, null when no such client is connected
	 */
	public NIClientDescriptor getClientDescriptor(String token)
	{
		if (token == null)
		{
			return null;
		}
		NIClientConnection client;
		try
		{
			// Parsing as a long and then narrowing accepts the eight-digit form of negative
			// tokens: ffffffff gives -1, the int that toString printed.
			client = getClient(new NIClientConnectionToken((int) Long.parseLong(token, 16)));
		}
		catch (NumberFormatException e)
		{
			// A malformed string reads as no such client.
			return null;
		}
		return (client == null) ? null : client.getDescriptor();
	}

	public NIClientDescriptor[] getConnectedClients()
	{
		NIClientConnection[] clients = (NIClientConnection[]) connections.values().toArray(new NIClientConnection[0]);
		NIClientDescriptor[] descriptors = new NIClientDescriptor[clients.length];
		for (int i = 0; i < clients.length; i++)
		{
			descriptors[i] = clients[i].getDescriptor();
		}
		return descriptors;
	}

	/**
	 * The authenticator of the active policy. It is kept while that policy stays active, since it
	 * remembers what it learned at each login (the remote groups of the users).
	 *
	 * @return null when no policy can be read and none was read before
	 */
	public synchronized NIClientAuthenticator getClientAuthenticator()
	{
		NIAuthenticationPolicy active = NISecurityDatabaseManager.getDatabaseHelper().getActivePolicy();
		// The authenticator is replaced only when the active policy's ID changes; when no policy
		// can be read, the old one stays.
		if (active != null && (authenticator == null || !active.getID().equals(authenticatorPolicy.getID())))
		{
			authenticator = ((NIAuthenticationPolicyImpl) active).getAuthenticator();
			authenticatorPolicy = active;
		}
		return authenticator;
	}

	/**
	 * @return the policy the current authenticator belongs to
	 */
	synchronized NIAuthenticationPolicy getAuthenticatorPolicy()
	{
		return authenticatorPolicy;
	}

	/**
	 * Gives the open sessions of the account (matched by name, ignoring case) the account's
	 * groups and scope as now stored. Sessions a remote policy authenticated keep what it gave
	 * them, except its local administrator's.
	 */
	public void updateClientsAuthorization(String accountName)
	{
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		NIUserAccount account = helper.getUserAccount(accountName);
		if (account == null)
		{
			logger.debug_general("No account " + accountName + ", no session updated");
			return;
		}
		String[] groups = account.getUserGroups();
		if (groups == null || groups.length == 0)
		{
			// An account with no groups gives its sessions the group Default.
			groups = new String[] { "Default" };
		}
		for (Iterator it = connections.values().iterator(); it.hasNext();)
		{
			NIClientConnection client = (NIClientConnection) it.next();
			String userName = client.getAuthorizationInfo().getUserName();
			if (!accountName.equalsIgnoreCase(userName))
			{
				continue;
			}
			if (client.getPolicy() instanceof NIEssAuthenticationPolicy
					&& !userName.equals(((NIEssAuthenticationPolicy) client.getPolicy()).getLocalAdminUseName()))
			{
				continue;
			}
			// A new authorization object replaces the old one; getDescriptor and commands
			// dispatched after this see it, while commands already sent keep the old one.
			client.setAuthorizationInfo(new NIAuthorizationInfo(userName, groups, account.getResourceScope(),
					helper.isPasswordExpired((NIUserAccountImpl) account)));
			logger.debug_general("Authorization of client " + client.getToken() + " updated for account " + accountName);
		}
	}
}
