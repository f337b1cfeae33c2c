package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamClient;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIFastCCWService;
import com.ibm.storage.ess.ni.util.NICommandTimeoutWatcher;

import java.lang.reflect.Proxy;
import java.util.Properties;

/**
 * NIFastCCWService implemenation. All queue size is set to 100 by default
 */
public class NIFastCCWServiceImpl implements NIFastCCWService {
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWServiceImpl.class);
	/**
	 * Used by the two-argument connect.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 100;
	private NIReliableCommunicationsClient rcc;

	/**
	 * NIFastCCWServiceImpl constructor
	 */
	public NIFastCCWServiceImpl(NIReliableCommunicationsClient rcc) {
		this.rcc = rcc;
	}

	/**
	 * Connect to a server for FastCCW traffic
	 * @param essID an NIESSID
	 * @param server the server number, 0 or 1
	 * @return NIFastCCWIOStreamClient on success
	 * @throws NIUnavailableServerException if the ESS and server combination is invalid
	 * @throws NIServerException if the ESS is invalid or otherwise not a FastCCW ESS
	 * @throws NIUnsupportedException thrown
	 * @throws NIUnauthorizedServerException thrown
	 * @throws NIIOException thrown
	 */
	public NIFastCCWIOStream connect(NIESSID essID, int server)
		throws NIUnavailableServerException,
			   NIServerException,
			   NIUnsupportedException,
			   NIUnauthorizedServerException,
			   NIIOException {
		return connect(essID, server, DEFAULT_QUEUE_SIZE);
	}

	/**
	 * Connect to a server for FastCCW traffic
	 * @param essID an NIESSID
	 * @param server the server number, 0 or 1
	 * @param queueSize the queue size, specified by the client, for internal storage of responses
	 * @return NIFastCCWIOStreamClient on success
	 * @throws NIUnavailableServerException if the ESS and server combination is invalid
	 * @throws NIServerException if the ESS is invalid or otherwise not a FastCCW ESS
	 * @throws NIUnsupportedException thrown
	 * @throws NIUnauthorizedServerException thrown
	 * @throws NIIOException thrown
	 */
	public NIFastCCWIOStream connect(NIESSID essID, int server, int queueSize)
		throws NIUnavailableServerException,
			   NIServerException,
			   NIUnsupportedException,
			   NIUnauthorizedServerException,
			   NIIOException {
		NIFastCCWIOStreamClient client = null;
		String serverName = null;
		
		// Only servers 0 and 1 are accepted, and the server digit is appended directly: ESS "X"
		// with server 1 targets "X1".
		if ((essID != null) && ((server == 0) || (server == 1))) {
			serverName = essID.toString() + server;
			NIFastCCWInvocationHandler ifch = new NIFastCCWInvocationHandler(rcc, serverName);
			// Every NIInternalFCCWService call on this proxy is routed by the handler to that one
			// server.
			NIInternalFCCWService invitem =
					(NIInternalFCCWService) Proxy.newProxyInstance(NIFastCCWServiceImpl.class.getClassLoader(),
		                                   new Class[]{NIInternalFCCWService.class},
		                                   ifch);			
			// The null argument is replaced by the connection token in
			// NIFastCCWInvocationHandler.getCommands. If this call throws, no client is created or
			// registered.
			invitem.connect(null);
			client = new NIFastCCWIOStreamClient(invitem, queueSize);
			// Registered under the ESS name alone, without the server digit.
			NICommandTimeoutWatcher.getNICommandTimeoutWatcher().registerClient(essID.toString(), client);
		}
		else {
			// A null essID or an out-of-range server ends here. The message separates ESS and
			// server with "c", unlike the destination name, which has no separator.
			logger.error("invalid ESS and server combination given: "
					+ essID + "c" + server);
			throw new NIUnavailableServerException("Server " +
					essID + "c" + server + " does not exist");
		}
		
		return client;
	}

	/**
	 * To overwrite properties for FCCWCSMCmdTimeoutWatcher
	 * @param prop the properties
	 * @throws NIUnsupportedException if not supported
	 */
	public void setTimeoutPropertiesForCSM(Properties prop) throws NIUnsupportedException {
		NICommandTimeoutWatcher.getNICommandTimeoutWatcher().overwriteCSMPropertyFile(prop);
	}
}
