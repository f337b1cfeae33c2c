/*
 * Starts and stops the services this command agent runs on the HMC platform. start looks up the
 * domain service agent unless the simulator system property is set. It passes that agent to the
 * hardware, system-event, event server, emailer, EKM and MRPD components and registers the service
 * objects with the inherited command agent. It then launches the background threads and finally
 * calls the superclass start. stop ends the performance query thread if one was created, closes
 * the performance database and then calls the superclass stop.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareEventListener;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.agent.hmc.mrpd.NIMrpdMonitor;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.emailer.NIEmailerClient;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.performance.NIPerformanceDatabaseManager;
import com.ibm.storage.ess.ni.performance.agent.NIPerformanceQueryThread;
import com.ibm.storage.ess.ni.performance.agent.NIPerformanceResultMonitor;
import com.ibm.storage.ess.ni.systemevent.NISystemEventManager;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.io.File;

/**
 * HMC command agent
 *   setup and start services specific to HMC platform
 */
public class NIHMCCommandAgent extends NIManagementCommandAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIHMCCommandAgent.class);
	/**
	 * Assigned only in start, and only when not simulated; otherwise it stays null, and that null
	 * is what every component below receives and what getDomainServiceAgent returns.
	 */
	NIDomainServiceAgent dsa = null;
	NICommunicationServer commServer = null;
	/**
	 * Non-null only when start chose to run performance monitoring, so stop has to check it before
	 * use.
	 */
	NIPerformanceQueryThread perfQueryThread = null;

	/**
	 * Constructor
	 * @param eventServer
	 * @param messageRouterAddress
	 * @param commServer
	 */
	public NIHMCCommandAgent(NIEventServer eventServer, NIMessageRouterAddress messageRouterAddress, NICommunicationServer commServer) {
		super(eventServer, messageRouterAddress);
		this.commServer = commServer;
	}

	public NIDomainServiceAgent getDomainServiceAgent(){
		return this.dsa;
	}
	
	@Override
	public void stop() {
		if(null != perfQueryThread){
			perfQueryThread.stopRunning();
		}
		// The query thread is told to stop before the database it reads from is closed, and both
		// happen before the superclass shuts down.
		NIPerformanceDatabaseManager.getInstance().closeDatabase();
		super.stop();
	}

	@Override
	public void start() throws NICommandAgentStartupException {
		NIDomainServiceAgent simulatorDsa = null;
		// The property defaults to "false", so when it is absent the real domain service agent is
		// used; any other value leaves both dsa and simulatorDsa null.
		if (System.getProperty("com.ibm.storage.ess.ni.agent.SimulatorProperty", "false")
				.compareTo("false") == 0) {
			dsa = NIDomainServiceAgent.getInstance();
			// Both array slots below then hold the same instance; in simulator mode both slots are
			// null.
			simulatorDsa = dsa;
			// cmdAgent is inherited from the superclass.
			dsa.setParentAgent(this.cmdAgent);
		}
		
		// set domain service agent
		NIHardwareResourceQueryAdapter.initDomainService(dsa);
		NIHardwareEventListener.initDomainServiceAgent(dsa);
		// The system event agent receives the domain service only when system events are enabled;
		// the event database manager returned here is not kept.
		if (NISystemEventAgent.isSystemEventEnabled()) {
			NISystemEventAgent.getSystemEventAgent().setDomainService(dsa);
			NISystemEventManager.getSystemEventManager()
					.getEventDatabaseManager();
		}

		NISystemEventServiceAgent systemEventServiceAgent = NISystemEventServiceAgent
				.getInstance();

		// Handed to the inherited command agent as its service objects; the dsa and simulatorDsa
		// entries are null when simulated.
		Object[] serviceClasses = {
				dsa, 
				eventServer, 
				simulatorDsa, 
				NIHMCPhysicalConfigurationServiceAgent.getInstance(),
				new NIHMCTraceServiceAgent(),
				new NIPersistentDataServiceAgent(),
				new NIESSNIServiceAgent(commServer),
				new NIEKMServiceAgent(dsa),
				new NIDiagnosticControlServiceAgent(),
				NIFileManagementServiceAgent.getInstance(),
				systemEventServiceAgent,
				NIPerformanceServiceAgent.getInstance(),
				NISyslogConfigurationServiceAgent.getInstance(),
				NIConfigHMCFirewallServiceAgent.getInstance()
		};

		cmdAgent.setServiceClasses(serviceClasses);
		((NIEventServerImpl) eventServer).setDomainService(dsa);
		
		NIEmailerClient.getInstance().setDomainService(dsa);
		//Initialize the EKM Heartbeat Thread.
		NIEKMHeartbeatThread ekmHeartbeatThread = NIEKMHeartbeatThread.getNIEKMHeartbeatThread();
		// The heartbeat thread comes from a static accessor and must be given the domain service
		// agent before it is started.
		ekmHeartbeatThread.setDomainServiceAgent(dsa);
		ekmHeartbeatThread.start();
		logger.debug_general("EKM Heartbeat Thread Started");
		
		//Initialize the MRPD Monitor Thread.
		NIMrpdMonitor mrpdMonitor = new NIMrpdMonitor(dsa);
		mrpdMonitor.start();
		logger.debug_general("MRPD monitor Thread Started");
		
		// performance monitoring runs only on the primary HMC
		if (NIPerformanceResultMonitor.isPerformanceMonitoringEnabled()
				&& new File("/opt/esshmc/data/hmcprimary").isFile()) {
			//Initialize the Performance Thread.
			perfQueryThread = new NIPerformanceQueryThread(dsa);
			// Runs only when monitoring is enabled and the hmcprimary file exists, which makes
			// perfQueryThread non-null for stop.
			perfQueryThread.start();
			logger.debug_general("Performance Monitoring Thread Started");
		} else {
			logger.debug_general(NIPerformanceResultMonitor.touchFileName
					+ " touch file present, Performance Monitoring Thread Disabled");
		}

		// The superclass start runs last, after every service object is registered and every
		// thread is running.
		super.start();
	}
}
