package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.sfiserver.NIMArrayConfigServiceAgent;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.systemevent.hmc.NIHardwareSystemEventGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>NISystemEventAgent</code> manages the life cycle of system event
 * generation mechanism which includes the startup and shutdown of the
 * following event handling components.
 * 
 * <ul>
 * <li>An event queue contains event coming in from various source.
 * <li>An event monitor monitor different source of events and feed into
 * the event queue.
 * <li>A set of event generators enhance events with listener information and
 * generate non ESM events.
 * <li>An event queue contains enhanced events and non-ESM events. It is for
 * system event generation. 
 * <li>A set of system event pollers monitor different source of information 
 * which can not generate events and may generate system events when certain
 * condition is met. 
 * <li>A single event delivering thread continuously takes out events from the
 * system event queue and hand over the events to the corresponding suppliers.
 * </ul>
 */
public class NISystemEventAgent {
    /**
     * log.
     */
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventAgent.class);
	/**
	 * Touch file checked on the HMC. The CEC checks the path below.
	 */
	private static final String DISABLE_SYSTEM_EVENT_TOUCH_FILE_PATH_HMC="/opt/essni/etc/SystemEvent.diabled";
	private static final String DISABLE_SYSTEM_EVENT_TOUCH_FILE_PATH_LPAR="/essni/etc/SystemEvent.diabled";	
	private static boolean systemEventEnabled = false;
	static {
		if (NIAgentProperties.is2107MC() && !(new File(DISABLE_SYSTEM_EVENT_TOUCH_FILE_PATH_HMC).exists())) {
			systemEventEnabled = true;
		} else if (NIAgentProperties.is2107CEC() && !(new File(DISABLE_SYSTEM_EVENT_TOUCH_FILE_PATH_LPAR).exists())){
			systemEventEnabled = true;
		} else {
			systemEventEnabled = false;
		}
	}
	/**
     * A singleton instance.
     */
    private static NISystemEventAgent sea = null;

    /**
     * An event queue contains event coming in from various source.
     */
    private NIEventQueue eventQueue = new NIEventQueue("SEAGENTEVENTQ");
    

    /**
     * System event queue of non generated event. It is for system event
     * generation.
     */
    private NISystemEventQueue systemEventQueue =
        new NISystemEventQueue("SEAGENTSYSEVENTQ");
    
    /**
     * An event monitor monitor different source of events and feed into
     * the event queue.
     */
    private NISystemEventMonitor eventMonitor = new NISystemEventMonitor(eventQueue);

    /**
     * A set of event generators enhance events with listener information and
     * generate non ESM events.
     */
    private List systemEventGenerators;

    /**
     * A set of system event pollers monitor different source of information 
     * which can not generate events and may generate system events when certain
     * condition is met. 
     */
    private List systemEventPollers;
    
    /**
     * A Manager class to manage the pollers.
     */
    private NISystemEventPollingMgr systemEventPollingManager;

    /**
     * A thread which continuously taking out non generated event from queue
     * and enhance the event with corresponding listeners and generate non ESM
     * events.
     */
    private NISystemEventGeneratingThread systemEventGeneratingThread;

    /**
     * The thread to monitor the peer CEC in multi-cec system and generate
     * certain type of system events.
     */
    private NISystemEventPeerMonitor systemEventPeerMonitor;
    
    /**
     * A single event delivering thread continuously takes out events from the
     * system event queue and hand over the events to the corresponding 
     * suppliers.
     */
    private NISystemEventDeliveryThread systemEventDeliveryThread;
    
    private NILogicalConfigurationService logicalConfigurationService;
    private NIHostConfigurationService hostConfigurationService;
    private NIMArrayConfigServiceAgent mArrayConfigService;
    private NIPhysicalConfigurationService physicalConfigurationService;
    private NIDomainService domainService;
	
   
    /**
     * Constructor. Using a factory method instead to get a singleton instance.
     */
    private NISystemEventAgent() {
        // On a node that is neither MC nor CEC, both lists stay null and are passed as null to the
        // generating thread and the polling manager.
        if (NIAgentProperties.is2107MC()) {
            systemEventGenerators = getHMCSystemEventGenerators();
            systemEventPollers = getHMCSystemEventPollers();
        } else if ( NIAgentProperties.is2107CEC()) {
           systemEventGenerators = getCECSystemEventGenerators();
           systemEventPollers = getCECSystemEventPollers();
        }
        
        // The peer monitor exists only on a CEC. Elsewhere it stays null, null goes to the
        // generating thread, and start and shutdown skip it.
        if (NIAgentProperties.is2107CEC()) {
            systemEventPeerMonitor = new NISystemEventPeerMonitor(this);    
        }
        systemEventGeneratingThread =
            new NISystemEventGeneratingThread(
                eventQueue, systemEventQueue, systemEventGenerators, systemEventPeerMonitor);
        systemEventDeliveryThread =
            new NISystemEventDeliveryThread(systemEventQueue, this);
        systemEventPollingManager = new NISystemEventPollingMgr(systemEventPollers);
   }
    
    private List getHMCSystemEventGenerators() {
        List result = new ArrayList();
        
        result.add(new NIStorageSystemEventGenerator(this));
        result.add(new NISecuritySystemEventGenerator(this));
        result.add(new NIHardwareSystemEventGenerator(this));
        
        return result;
    }

    private List getHMCSystemEventPollers() {
		// An empty list rather than null, so the polling manager always gets a list.
		return new ArrayList(); // No pollers on the HMC
	}

	private List getCECSystemEventPollers() {
        List pollerList = new ArrayList();
        pollerList.add(new NIPoolSystemEventPoller(systemEventQueue, this));
        pollerList.add(new NIMArraySystemEventPoller(systemEventQueue, this));
        pollerList.add(new NIVolumeSystemEventPoller(systemEventQueue, this));
        return pollerList;
    }
    
	private List getCECSystemEventGenerators() {
		List cecEventGenerators = new ArrayList();
		cecEventGenerators.add(new NIPoolSystemEventGenerator(this));
		cecEventGenerators.add(new NILSSSystemEventGenerator(this));
		cecEventGenerators.add(new NIVolumeSystemEventGenerator(this));
		cecEventGenerators.add(new NIStorageSystemEventGenerator(this));
		cecEventGenerators.add(new NIHostPortSystemEventGenerator(this));
		cecEventGenerators.add(new NIHostSystemEventGenerator(this));
		cecEventGenerators.add(new NIHostClusterSystemEventGenerator(this));
		cecEventGenerators.add(new NIMArraySystemEventGenerator(this));
		cecEventGenerators.add(new NIResourceGroupSystemEventGenerator(this));
		cecEventGenerators.add(new NIEncryptionPolicySystemEventGenerator(this));

		return cecEventGenerators;
	}
    
    /**
     * 
     * @return a <code>NISystemEventAgent</code> which is a singleton instance.
     */
    public static synchronized NISystemEventAgent getSystemEventAgent() {
        if (sea == null) {
            sea = new NISystemEventAgent();
        }
        return sea;
    }
    
    /**
     * Start the system event generation mechanism.
     */
    public void start() {
        systemEventDeliveryThread.start();
        systemEventGeneratingThread.start();
        systemEventPollingManager.startPolling();
        if (systemEventPeerMonitor != null) {
            systemEventPeerMonitor.start();
        }
    }

    /**
     * Shutdown the system event generation mechanism.
     */
    public void shutdown() {
        // Producers stop first (generating thread, then pollers), then delivery, then the peer
        // monitor. Each step has its own try, so a RuntimeException is logged and the remaining
        // steps still run. Each field is nulled after its stop call returns, so a repeated
        // shutdown does not stop that component again.
        try {
            if (systemEventGeneratingThread != null) {
                systemEventGeneratingThread.shutDown();
                systemEventGeneratingThread = null;
            }
        } catch (RuntimeException e) {
            logger.throwable(e);
        }
                   
		try {
			if (systemEventPollingManager != null) {
				systemEventPollingManager.stopPolling();
				systemEventPollingManager = null;
			}
		} catch (RuntimeException e) {
			logger.throwable(e);
		}   
		
        try {
            if (systemEventDeliveryThread != null) {
                systemEventDeliveryThread.shutDown();
                systemEventDeliveryThread = null;
            }
        } catch (RuntimeException e) {
            logger.throwable(e);
        }
        try {
            if (systemEventPeerMonitor != null) {
                systemEventPeerMonitor.shutDown();
                systemEventPeerMonitor = null;
            }
        } catch (RuntimeException e) {
            logger.throwable(e);
        }
    }
   
    
    public NISystemEventMonitor getEventMonitor() {
        return eventMonitor;
    }
    
    /**
     * Returns the value fixed when the class loaded.
     */
    public static boolean isSystemEventEnabled() {
    	return systemEventEnabled;
    }
	/**
	 * Services are injected after construction. Each getter returns null until its setter has been
	 * called.
	 */
	public void setLogicalConfigurationService(NILogicalConfigurationService logicalConfigurationService) {
		this.logicalConfigurationService = logicalConfigurationService;
		
	}
	public NILogicalConfigurationService getLogicalConfigurationService() {
		return logicalConfigurationService;
	}

	public void setHostConfigurationService(NIHostConfigurationService hostConfigurationService) {
		this.hostConfigurationService = hostConfigurationService;
	}
	public NIHostConfigurationService getHostConfigurationService() {
		return hostConfigurationService;
	}
	
	public void setMArrayConfigService(NIMArrayConfigServiceAgent mArrayConfigService) {
		this.mArrayConfigService = mArrayConfigService;
	}
	public NIMArrayConfigServiceAgent getMArrayConfigService() {
		return mArrayConfigService;
	}
	
	public void setPhysicalConfigurationService(
			NIPhysicalConfigurationService physicalConfigurationService) {
		this.physicalConfigurationService = physicalConfigurationService;
	}


	public NIPhysicalConfigurationService getPhysicalConfigurationService() {
		return physicalConfigurationService;
	}
	public NIDomainService getDomainService() {
		return domainService;
	}


	public void setDomainService(NIDomainService domainService) {
		this.domainService = domainService;
	}

	public boolean enqueueSystemEvent(NISystemEventImpl systemEventImpl) {
		// Returns false, and queues nothing, only when there is no queue.
		if (systemEventQueue != null) {
			systemEventQueue.enqueueSystemEvent(systemEventImpl);
			return true;
		} else {
			return false;
		}
	}

}
