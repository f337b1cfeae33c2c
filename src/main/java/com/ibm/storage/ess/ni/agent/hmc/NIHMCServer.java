package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogProcessor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIServicesContainer;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

/**
 * Starts the HMC server: the event server, the client communication server and the HMC command
 * agent at channel 2 of this HMC, with the system event agent, the security service and the security
 * synchronizer. The settings file is named by the system property com.ibm.storage.ess.ni.agent.
 */
public class NIHMCServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NIHMCServer.class);

	public static void main(String[] args) throws Exception
	{
		NIEventServerImpl eventServer = new NIEventServerImpl();
		NICommunicationServer commServer = NICommunicationServer.getInstanceOf();
		NIMessageRouterAddress address = new NIMessageRouterAddress(NIESSNIConstants.COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID,
				NIMessageRouterMetaData.getEssServerName());
		NIHMCCommandAgent agent = new NIHMCCommandAgent(eventServer, address, commServer);
		agent.start();
		if (NISystemEventAgent.isSystemEventEnabled())
		{
			NISystemEventAgent.getSystemEventAgent().start();
		}
		NIServicesContainer.getInstance().addServiceInterface(new Object[] { NISecurityServiceAgent.getInstance() });
		NISecuritySynchronizer.getSecuritySynchronizer().start();
		new NIAuditLogProcessor().start();
		// the file server clients and nodes send and fetch files through, listening before a client comes
		NIAuditLogExportServer.getInstance();
		logger.debug_general("HMC server " + address + " started");
		System.out.println("HMC server " + address.getEssServerName() + " started");
	}
}
