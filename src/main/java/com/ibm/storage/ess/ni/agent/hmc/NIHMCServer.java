/*
 * main builds the event server and takes the communication server singleton, then creates and
 * starts the command agent at this console's address. After that it registers the security service
 * agent in the services container, starts the security synchronizer and the audit log processor,
 * and creates the export server before it reports the start. The system event agent is started
 * only when system events are enabled. startSecuritySynchronizer decides the console's part in a
 * dual-console setup from its own name and from whether the routing table holds an entry for the
 * peer.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogProcessor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIServicesContainer;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

/**
 * Starts the HMC server: the event server, the client communication server and the HMC command
 * agent at channel 2 of this HMC, with the system event agent, the security service, the security
 * synchronizer and the file server. The settings file is named by the system property
 * com.ibm.storage.ess.ni.agent.
 */
public class NIHMCServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NIHMCServer.class);

	public static void main(String[] args) throws Exception
	{
		NIEventServerImpl eventServer = new NIEventServerImpl();
		NICommunicationServer commServer = NICommunicationServer.getInstanceOf();
		// The address is the HMC command agent channel under this console's server name, as the
		// message router metadata gives it.
		NIMessageRouterAddress address = new NIMessageRouterAddress(NIESSNIConstants.COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID,
				NIMessageRouterMetaData.getEssServerName());
		NIHMCCommandAgent agent = new NIHMCCommandAgent(eventServer, address, commServer);
		agent.start();
		if (NISystemEventAgent.isSystemEventEnabled())
		{
			NISystemEventAgent.getSystemEventAgent().start();
		}
		// addServiceInterface takes an array of service objects. Here it holds only the security
		// service agent.
		NIServicesContainer.getInstance().addServiceInterface(new Object[] { NISecurityServiceAgent.getInstance() });
		startSecuritySynchronizer(address.getEssServerName());
		new NIAuditLogProcessor().start();
		// the file server (port 1755) clients and the peer HMC move files through, listening before
		// the first file is offered on it
		NIAuditLogExportServer.getInstance();
		logger.debug_general("HMC server " + address + " started");
		System.out.println("HMC server " + address.getEssServerName() + " started");
	}

	/**
	 * Starts the security synchronizer. When the other console is in the routing table (dual
	 * consoles), HMC2 takes HMC1 as its alternate first, so that the synchronizer announces it to
	 * HMC1 (alive message) and HMC1 brings it in line; HMC1 adds HMC2 as its peer, which tells HMC2
	 * and overwrites its repository with HMC1's before the server reports it has started.
	 */
	static void startSecuritySynchronizer(String name)
	{
		NISecuritySynchronizer synchronizer = NISecuritySynchronizer.getSecuritySynchronizer();
		// The console counts as dual only when the routing table has an entry for the peer name
		// that NIPeerMonitor gives.
		String peer = NIPeerMonitor.getPeerName();
		boolean dual = NIRoutingTable.getRoutingTable().get(peer) != null;
		// Any name other than "HMC1" is treated as the second console.
		if (dual && !"HMC1".equals(name))
		{
			synchronizer.setAlternateServer(peer);
		}
		// With no peer in the routing table, the synchronizer starts with neither an alternate nor
		// a peer.
		synchronizer.start();
		if (dual && "HMC1".equals(name))
		{
			synchronizer.addPeer(peer);
		}
	}
}
