/*
 * Builds and runs a command agent from properties or setters. The settings are loaded first;
 * startup then fills in defaults, wires a scheduler, a services container, a message-router
 * communicator, a processor monitor and a receiver, connects, and starts the processors and
 * receiver. In peered mode, a peer command manager sits between the receiver and the communicator.
 * Shutdown stops these parts in reverse order and drops every reference, so a later startup
 * rebuilds them. Setters other than setCommandScheduler are refused while running.
 */
package com.ibm.storage.ess.ni.commandagent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.cspid.NISoftwarePIDAgent;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandCommunicator;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandReceiver;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandScheduler;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIDefaultCommandScheduler;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIPeerCommandManager;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIServicesContainer;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class instantiates and coordinates the various processes involved in a
 * command agent
 */
public class NICommandAgent {

    /**
     * the logger for this class
     */
    private static final Logger logger = NILoggerFactory.getLogger(NICommandAgent.class);

    /**
     * constants
     */
    private static final int INVALID_INT = -1;

    /**
     * -1 is the "not configured" marker for the double settings; startup swaps it for a default,
     * so a configured -1 cannot be told apart from an absent value.
     */
    private static final double INVALID_DOUBLE = -1;

    /**
     * Thread count passed to the default scheduler; no property sets it.
     */
    private static final int DEFAULT_NUM_THREADS = 16;

    private static final int DEFAULT_MAX_QUEUE_SIZE = 1024;

    private static final double DEFAULT_QUEUE_REDUCTION_PERCENT = .25;

    /**
     * configuration keys
     */
    private static final String KEY_MAX_QUEUE_SIZE = "maxQueueSize";

    /**
     * These keys name entries in the properties passed to loadConfiguration.
     */
    private static final String KEY_QUEUE_REDUCTION_PERCENT = "queueReductionPercent";

    private static final String KEY_NODE_ADDRESS = "nodeAddress";

    private static final String KEY_PROCESS_ID = "processID";

    /**
     * A comma-separated list of fully qualified class names, each built with its no-argument
     * constructor.
     */
    private static final String KEY_SERVICE_CLASSES = "serviceClasses";

    /**
     * Only the first class listed here is used, and it must implement NICommandScheduler.
     */
    private static final String KEY_SCHEDULER_CLASS = "schedulerClass";

    /**
     * attributes
     */
    private boolean running = false;

    /**
     * This field and response point to the same NIMRCommandCommunicator once startup has run.
     */
    private NICommandCommunicator communicator = null;

    private NICommandProcessorMonitor processorMonitor = null;

    private NICommandScheduler scheduler = null;

    private NIServicesInterface services = null;

    private NIResponseInterface response = null;

    private NICommandReceiver receiver = null;

    /**
     * Created only when peered is true, and otherwise stays null.
     */
    private NIPeerCommandManager peerCommandManager = null;

    /**
     * defaults to false, must be set to true to use peer aware features
     */
    boolean peered = false;

    /**
     * properties
     */
    private int maxQueueSize = INVALID_INT;

    private double queueReductionPercent = INVALID_DOUBLE;

    /**
     * Holds instances built by parseClasses, not Class objects.
     */
    private Object[] serviceClasses = null;

    /**
     * Must be non-null before startup; it comes from nodeAddress plus processID or from
     * setLocalNodeAddress.
     */
    private NIMessageRouterAddress localNodeAddress = null;

    private String nodeAddress = null;

    private int processID = INVALID_INT;

    /**
     * Properties file to load
     */
    public final static String FILE_PROPERTY = "com.ibm.storage.ess.ni.agent";


    /**
     * load configuration from properties file
     *
     * @return properties read from the file
     */
    public static Properties loadConfigurationFile() {
        // Any failure returns null, including an unset system property, because FileInputStream
        // rejects a null path with an exception that the catch below takes, so callers must check
        // for null.
        Properties props = null;
        InputStream is = null;

        try {
            props = new Properties();
            is = new FileInputStream(System.getProperty(FILE_PROPERTY));
            props.load(is);
        } catch (Exception e) {
            // Discards properties that were only partly loaded, so callers get all the properties
            // or none.
            props = null;
            logger.throwable(e);
        } finally {
            // The stream is closed in finally whether or not the load succeeded, and a close
            // failure is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException tc) {
                    logger.throwable(tc);
                }
            }
        }

        return props;
    }

    /**
     * constructor
     */
    public NICommandAgent() {
    }

    /**
     * Constructor with input to be a peer.
     *
     * @param peered defaults false, set true to use peer aware features
     */
    public NICommandAgent(boolean peered) {
        this.peered = peered;
    }

    /**
     * Loads configuration from properties.
     *
     * @param props properties file to load data from
     */
    public void loadConfiguration(Properties props) {
        /* note: property names MUST be private constants for this class */
        maxQueueSize = parseInt(props.getProperty(KEY_MAX_QUEUE_SIZE));
        // A missing or unparsable value becomes -1 here, and startup later replaces it with 0.25.
        queueReductionPercent = parseDouble(props.getProperty(KEY_QUEUE_REDUCTION_PERCENT));
        nodeAddress = props.getProperty(KEY_NODE_ADDRESS);
        processID = parseInt(props.getProperty(KEY_PROCESS_ID));

        // The address is built only when both parts are present. Otherwise localNodeAddress keeps
        // its earlier value, and if that is null, startup fails with code 1.
        if((nodeAddress != null) && (processID != INVALID_INT)) {
            localNodeAddress = new NIMessageRouterAddress(processID, nodeAddress);
        }

        serviceClasses = parseClasses(props.getProperty(KEY_SERVICE_CLASSES));

        // This runs through parseClasses, so the scheduler class is instantiated here, before
        // startup.
        Object[] tmp = parseClasses(props.getProperty(KEY_SCHEDULER_CLASS));

        // With no valid scheduler class, the field is left unchanged, and startup builds the
        // default scheduler if it is still null.
        if(tmp.length > 0) {
            scheduler = (NICommandScheduler) tmp[0];
        }
    }

    /**
     * parser to help read classes from property files
     *
     * @param data - the value for a specific entry in the properties
     * @return - an array of Objects.
     */
    private Object[] parseClasses(String data) {
        // Splits on commas, trims each name, loads and instantiates it, and skips any name that
        // fails after logging it. For example, "a.B, bad.Name" yields one instance, and null
        // yields an empty array.
        Vector v = new Vector();

        // Kept outside the try so the warnings can name the token that failed.
        String tmp = "";

        if(data != null) {
            StringTokenizer tk = new StringTokenizer(data, ",");

            while(tk.hasMoreTokens()) {
                try {
                    tmp = tk.nextToken().trim();

                    Class cls = Class.forName(tmp);
                    v.add(cls.newInstance());
                } catch (ClassNotFoundException cnf) {
                    logger.warning("invalid class specified " + tmp, "NICommandAgent", "parseClasses", null);
                    logger.throwable(cnf);
                } catch (InstantiationException ie) {
                    logger.warning("problem loading class " + tmp, "NICommandAgent", "parseClasses", null);
                    logger.throwable(ie);
                } catch (IllegalAccessException ia) {
                    logger.warning("problem accessing class " + tmp, "NICommandAgent", "parseClasses", null);
                    logger.throwable(ia);
                }
            }
        }

        return v.toArray();
    }

    /**
     * parser to parse entries read from property file, specifically for int
     * entries
     *
     * @param data - value of the property
     * @return int for that data.
     */
    private int parseInt(String data) {
        // Returns -1 for null or unparsable text. For example, maxQueueSize "abc" gives -1, and
        // startup turns that into 1024.
        int value = INVALID_INT;

        if(data != null) {
            try {
                value = Integer.parseInt(data);
            } catch (NumberFormatException nfe) {
                System.err.println("log here --> NICommandAgent.parseInt --> invalid int specified");

                nfe.printStackTrace();
            }
        }

        return value;
    }

    /**
     * parser to parse entries read from property file, specifically for double
     * entries
     *
     * @param data - value of the property
     * @return double for that data.
     */
    private double parseDouble(String data) {
        // Same -1 rule as parseInt; "0.5" parses to 0.5, while "half" gives -1.
        double value = INVALID_DOUBLE;

        if(data != null) {
            try {
                value = Double.parseDouble(data);
            } catch (NumberFormatException nfe) {
                System.err.println("log here --> NICommandAgent.parseDouble --> invalid double specified");

                nfe.printStackTrace();
            }
        }

        return value;
    }

    /**
     * starts the command agent
     *
     * @throws NICommandAgentStartupException thrown if there is a problem starting
     *                                        the agent
     */
    public synchronized void startup()
            throws NICommandAgentStartupException {
        // The address check comes before anything is built, so failing here leaves the agent
        // untouched and not running.
        if(localNodeAddress == null) {
            logger.error("localNodeAddress not defined.  Command agent cannot start up", "NICommandAgent",
                    "startup", null);
            throw new NICommandAgentStartupException(1);
        }

        if(maxQueueSize == INVALID_INT) {
            maxQueueSize = DEFAULT_MAX_QUEUE_SIZE;
        }

        if(queueReductionPercent == INVALID_DOUBLE) {
            queueReductionPercent = DEFAULT_QUEUE_REDUCTION_PERCENT;
        }

        // A scheduler from configuration or setCommandScheduler takes priority; otherwise this
        // default uses 16 threads and the queue settings above.
        if(scheduler == null) {
            scheduler = new NIDefaultCommandScheduler(DEFAULT_NUM_THREADS, maxQueueSize, queueReductionPercent);
        }
        // Reading these static fields forces both classes to initialize before the services are
        // registered.
        NIPeerMonitor peerMonitor = NIPeerMonitor.PEER_MONITOR; // this is to start NIPeerMonitor
        NIAgentCache agentCache = NIAgentCache.CACHE;           // this is to start NIAgentCache
        services = NIServicesContainer.getInstance();

        // Both steps run under the NISoftwarePIDAgent class lock, so other code holding that lock
        // cannot run between them.
        synchronized(NISoftwarePIDAgent.class){
            NISoftwarePIDAgent.getInstance().loadSoftwarePIDOnClass();
            NIServicesContainer.getInstance().addServiceInterface(serviceClasses);
        }

        if(peered) {
            // The manager and the communicator need each other, so the communicator is attached
            // after both exist.
            peerCommandManager = new NIPeerCommandManager(peerMonitor, scheduler);
            response = new NIMRCommandCommunicator(localNodeAddress, peerCommandManager);
            peerCommandManager.setResponseCommunicator(((NIMRCommandCommunicator) response));

            processorMonitor = new NICommandProcessorMonitor(scheduler, services, response);
            // The cast holds because response was just built as an NIMRCommandCommunicator.
            communicator = (NICommandCommunicator) response;

            receiver = new NICommandReceiver(scheduler, communicator, peerCommandManager);
        } else {
            response = new NIMRCommandCommunicator(localNodeAddress);
            processorMonitor = new NICommandProcessorMonitor(scheduler, services, response);
            communicator = (NICommandCommunicator) response;

            receiver = new NICommandReceiver(scheduler, communicator);
        }

        // Connecting comes before the processors and receiver start, so no command is taken in
        // without a live link. A failure raises code 2.
        try {
            communicator.connect();
        } catch (Exception e) {
            logger.error("exception caught while trying to connect to MR", "NICommandAgent", "startup", null);
            logger.throwable(e);

            throw new NICommandAgentStartupException(2);
        }

        processorMonitor.startProcessors();
        receiver.start();

        // Set last, so the setters stay open until every step has succeeded.
        running = true;

        logger.debug_general("Command Agent started", "NICommandAgent", "startup", null);
    }

    /**
     * shutdown the agent
     */
    public synchronized void shutdown() {
        // The receiver stops first so no new commands arrive, then the processors stop, then the
        // link closes. The null checks let this run before startup or twice.
        if(receiver != null) {
            receiver.shutdown();
        }

        if(processorMonitor != null) {
            processorMonitor.stopProcessors();
        }

        if(communicator != null) {
            try {
                communicator.disconnect();
            } catch (Exception e) {
                logger.throwable(e);
            }
        }

        if(peerCommandManager != null) {
            peerCommandManager.shutdown();
            peerCommandManager = null;
        }

        // Clearing the scheduler means a scheduler set earlier is lost; the next startup builds
        // the default unless one is set again.
        processorMonitor = null;
        services = null;
        scheduler = null;
        response = null;
        communicator = null;
        receiver = null;
        peerCommandManager = null;

        running = false;

        logger.debug_general("Command Agent shutdown", "NICommandAgent", "shutdown", null);
    }

    /**
     * get status on agent
     *
     * @return true if running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * accessors (getters)
     *
     * @return the value for the field
     */
    public NIMessageRouterAddress getLocalNodeAddress() {
        return localNodeAddress;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public double getQueueReductionPercent() {
        return queueReductionPercent;
    }

    public Object[] getServiceClasses() {
        return serviceClasses;
    }

    /**
     * mutators; ignored while the agent is running
     */
    public void setLocalNodeAddress(NIMessageRouterAddress address) {
        // This check and the ones in the setters below read running without the agent's lock.
        if(!running) {
            localNodeAddress = address;
        } else {
            logger.warning("local node address NOT set because command agent running", "NICommandAgent", 
                    "setLocalNodeAddress", null);
        }
    }

    public void setMaxQueueSize(int value) {
        if(!running) {
            maxQueueSize = value;
        } else {
            logger.warning("max queue size NOT server because command agent running", "NICommandAgent", 
                    "setMaxQueueSize", null);
        }
    }

    public void setQueueReductionPercent(double value) {
        if(!running) {
            queueReductionPercent = value;
        } else {
            logger.warning("queue reduction percent NOT set because command agent running", "NICommandAgent",
                    "setQueueReductionPercent", null);
        }
    }

    public void setServiceClasses(Object[] value) {
        if(!running) {
            serviceClasses = value;
        } else {
            logger.warning("service classes NOT set because command agent is running", "NICommandAgent", 
                    "setServiceClasses", null);
        }
    }

    /**
     * Unlike the other setters, this one applies even while running, but parts already built keep
     * the old scheduler until the next startup.
     */
    public void setCommandScheduler(NICommandScheduler cs) {
        scheduler = cs;
    }

    /**
     * get the services interface
     *
     * @return - all installed services
     */
    public NIServicesInterface getServicesInterface() {
        // Returns null before startup and after shutdown.
        return services;
    }

    /**
     * dump information onto logs
     */
    public void dump() {
        if(logger != null) {
            logger.dump();
        }
    }

    /**
     * Sends the command to the peer node of this agent.
     */
    public boolean sendToPeer(NICommand command) {
        // Works only after startup, since it reads localNodeAddress and response. The peer address
        // keeps this agent's process channel and swaps in the peer's server name.
        boolean success = true;

        String peersName = getPeersName(localNodeAddress.getEssServerName());
        NICommandAddress addr = new NICommandAddress();
        addr.setDestinationAddress(new NIMessageRouterAddress(localNodeAddress.getProcessChannelID(), peersName));
        command.setAddress(addr);
        success = response.send(command);

        return success;
    }

    private String getPeersName(String meName) {
        // Replaces the last character of the name, which must be non-empty. For example, "HMC1"
        // becomes "HMC2", "HMC2" becomes "HMC1", "X1" becomes "X0", and "X0" becomes "X1".
        char suffixChar = '1';
        if(meName.startsWith("HMC")) {
            if(meName.endsWith("1")) {
                suffixChar = '2';
            }
        } else {
            if(meName.endsWith("1")) {
                suffixChar = '0';
            }
        }

        return meName.substring(0, (meName.length()-1)) + suffixChar;
    }

}
