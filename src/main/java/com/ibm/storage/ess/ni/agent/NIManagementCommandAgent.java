/*
 * Wraps one NICommandAgent built in the constructor: start configures and starts it, and stop
 * shuts it down. Service classes a subclass puts on cmdAgent between construction and start are
 * carried through the configuration step. dualHMCsConfigured checks for a marker file on every
 * call, with no caching.
 */
package com.ibm.storage.ess.ni.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.File;
import java.util.Properties;

/**
 * The command agent of a management server (the HMC): a peer-aware NICommandAgent configured from
 * the agent's settings file, at the message router address of this server, that serves the event
 * server and the service classes a subclass sets before start() runs.
 */
public class NIManagementCommandAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIManagementCommandAgent.class);

	/** Created by the message router discovery when the peer HMC is found. */
	private static final String DUAL_HMCS_FILE = "/opt/essni/etc/dualHMCsConfigured";

	protected NICommandAgent cmdAgent;

	protected NIEventServer eventServer;

	private final NIMessageRouterAddress address;

	public NIManagementCommandAgent(NIEventServer eventServer, NIMessageRouterAddress messageRouterAddress) {
		this.eventServer = eventServer;
		this.address = messageRouterAddress;
		this.cmdAgent = new NICommandAgent(true);
	}

	/**
	 * Configures the command agent from the settings file, gives it the address of this server
	 * (which wins over the one in the file) and starts it. Service classes set by a subclass
	 * before this call replace those of the file.
	 */
	public void start() throws NICommandAgentStartupException {
		// Read before loadConfiguration so the classes set earlier can be put back after it. Null
		// means none were set, and the file's list stands.
		Object[] serviceClasses = cmdAgent.getServiceClasses();
		Properties props = NICommandAgent.loadConfigurationFile();
		// Without a settings file the agent keeps its own defaults, and the service classes and
		// address below are still applied.
		if (props != null) {
			cmdAgent.loadConfiguration(props);
		} else {
			logger.warning("No command agent settings read, defaults apply");
		}
		if (serviceClasses != null) {
			cmdAgent.setServiceClasses(serviceClasses);
		}
		// A null router address leaves whatever address the settings file or the defaults gave.
		if (address != null) {
			cmdAgent.setLocalNodeAddress(address);
		}
		cmdAgent.startup();
		logger.debug_general("Management command agent started at " + cmdAgent.getLocalNodeAddress());
	}

	public void stop() {
		cmdAgent.shutdown();
		logger.debug_general("Management command agent stopped");
	}

	/**
	 * @return true once the peer HMC has been found on the network
	 */
	public static boolean dualHMCsConfigured() {
		// Checked on every call, so the answer changes as soon as the marker file appears or is
		// removed.
		return new File(DUAL_HMCS_FILE).exists();
	}
}
