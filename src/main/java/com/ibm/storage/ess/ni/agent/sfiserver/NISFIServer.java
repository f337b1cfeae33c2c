/*
 * Boots a storage node. It loads the command agent's settings, wires the logical configuration,
 * host configuration and system event agents to one another, hands them with the other service
 * agents to the command agent, and starts it. The system event agent starts only when system
 * events are enabled. A daemon thread then takes key server replies off their own channel and
 * passes each to the handler waiting for it, and the node's domain service is a proxy that
 * forwards each call to the logical configuration agent.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIKMIPCommandHandler;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

/**
 * Starts the server of a storage node: a command agent, configured from the settings file named
 * by the system property com.ibm.storage.ess.ni.agent, serving the node's service agents, with the
 * system event agent and the listener for the key server replies.
 */
public class NISFIServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NISFIServer.class);

	/** Fast CCW streams the node takes at once. */
	private static final int MAX_FCCW_STREAMS = 16;

	public static void main(String[] args) throws Exception
	{
		// A null settings result stops the process with exit code 1 before anything starts.
		Properties props = NICommandAgent.loadConfigurationFile();
		if (props == null)
		{
			System.err.println("Cannot read the settings file named by -D" + NICommandAgent.FILE_PROPERTY);
			System.exit(1);
		}
		NICommandAgent agent = new NICommandAgent();
		agent.loadConfiguration(props);

		NISystemEventAgent systemEventAgent = NISystemEventAgent.getSystemEventAgent();
		NILogicalConfigurationServiceAgent logicalAgent = NILogicalConfigurationServiceAgent.getInstance();
		NIHostConfigurationServiceAgent hostAgent = NIHostConfigurationServiceAgent.getInstance();
		// The logical and system event agents each hold the other and the host agent; this wiring
		// is done before startup hands them to the command agent.
		logicalAgent.setSystemEventAgent(systemEventAgent);
		logicalAgent.setHostServiceAgent(hostAgent);
		systemEventAgent.setHostConfigurationService(hostAgent);
		systemEventAgent.setLogicalConfigurationService(logicalAgent);
		NIInternalFastCCWAgent fastCCWAgent = new NIInternalFastCCWAgent();
		fastCCWAgent.setFCCWServer(new NIFastCCWServer(MAX_FCCW_STREAMS));
		// The performance agent reads its node number from the agent cache in its constructor, so
		// the cache must answer at this point, before startup.
		agent.setServiceClasses(new Object[] { logicalAgent, hostAgent, NIMArrayConfigServiceAgent.getInstance(),
				new NISFIPhysicalConfigurationServiceAgent(), fastCCWAgent,
				new NISFIFileManagementServiceAgent(), new NITraceServiceAgent(), new NIFRURepairServiceAgent(),
				new NICloudProviderServiceAgent(), new NIBeaconServiceAgent(), new NISFIPerformanceServiceAgent(),
				new NISFISystemEventServiceAgent(), imageDomainService(logicalAgent) });
		agent.startup();
		// With system events disabled, the agent is still wired and registered but never started.
		if (NISystemEventAgent.isSystemEventEnabled())
		{
			systemEventAgent.start();
		}
		startKeyServerReplyListener();
		logger.debug_general("Storage node server " + agent.getLocalNodeAddress() + " started");
		System.out.println("Storage node server " + agent.getLocalNodeAddress().getEssServerName() + " started");
	}

	/**
	 * The domain calls about the node's own storage image that the HMC passes on (getESSs,
	 * modifyESS): the logical configuration agent answers them from the image's row. The node
	 * answers no other domain call; those are the console's.
	 */
	private static NIDomainService imageDomainService(final NILogicalConfigurationServiceAgent logicalAgent)
	{
		// Every call on the proxy, toString, equals and hashCode included, is looked up by name
		// and parameter types among the public methods of NILogicalConfigurationServiceAgent and
		// run on logicalAgent.
		return (NIDomainService) Proxy.newProxyInstance(NIDomainService.class.getClassLoader(), new Class[] { NIDomainService.class },
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						Method own;
						try
						{
							own = NILogicalConfigurationServiceAgent.class.getMethod(method.getName(), method.getParameterTypes());
						}
						catch (NoSuchMethodException e)
						{
							// A domain method the agent lacks fails when it is called, not when
							// the proxy is built.
							throw new NIUnsupportedException("The storage node does not answer " + method.getName());
						}
						try
						{
							return own.invoke(logicalAgent, args);
						}
						catch (InvocationTargetException e)
						{
							// Unwrapping rethrows the agent's own exception, so callers see it
							// rather than the reflection wrapper.
							throw e.getCause();
						}
					}
				});
	}

	/**
	 * The key server commands of the node are answered on their own channel: hand each reply to the
	 * handler that waits for it.
	 */
	private static void startKeyServerReplyListener() throws Exception
	{
		// The communicator is connected and given to NIKMIPCommandHandler before the thread
		// starts, so handlers have it before any reply is read.
		final NIMRCommandCommunicator communicator = new NIMRCommandCommunicator(
				new NIMessageRouterAddress(NIESSNIConstants.CHANNEL_KMIP_RESPONSE, NIMessageRouterMetaData.getEssServerName()));
		communicator.connect();
		NIKMIPCommandHandler.setCommunicator(communicator);
		Thread listener = new Thread("NIKMIPResponseListener")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						NICommand reply = communicator.receive();
						NIKMIPCommandHandler handler = NIKMIPCommandHandler.getHandler(reply);
						// A reply that no handler claims is dropped.
						if (handler != null)
						{
							handler.processCommand(reply);
						}
					}
					catch (InterruptedException e)
					{
						// Interruption is the only way the loop ends; any other exception is
						// logged and the next reply is awaited.
						return;
					}
					catch (Exception e)
					{
						logger.throwable(e);
					}
				}
			}
		};
		// As a daemon, the listener does not keep the JVM alive by itself.
		listener.setDaemon(true);
		listener.start();
	}
}
