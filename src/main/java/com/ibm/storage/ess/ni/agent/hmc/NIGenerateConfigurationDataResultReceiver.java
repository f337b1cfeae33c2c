/*
 * Runs a background loop that takes each command result from the message-router communicator and
 * passes it to NIFileManagementServiceAgent.processCommand. Null results are skipped, and every
 * exception is logged without ending the loop, so only the running flag cleared by shutdown stops
 * it.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;

class NIGenerateConfigurationDataResultReceiver extends Thread implements
        NIESSNIConstants {

    private static final Logger logger =
            NILoggerFactory.getLogger(NIGenerateConfigurationDataResultReceiver.class);

    private NIMRCommandCommunicator communicator;

    /**
     * Volatile so the loop in run sees the value that shutdown writes from another thread.
     */
    private volatile boolean running = true;

    public NIGenerateConfigurationDataResultReceiver(NIMRCommandCommunicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void run() {
        while (running) {
            try {
                NICommand commandResult = communicator.receive();

                // A null result is skipped and the loop calls receive again.
                if (null != commandResult) {

                    NIFileManagementServiceAgent.processCommand(commandResult);
                }

            } catch (NIMessageRouterException ex) {
                logger.error("Message router exception when " +
                        "reading object from configuration data response channel");
                logger.throwable(ex);
            } catch (InterruptedException ex) {
                logger.error("Interrupted exception when reading object from " +
                        "configuration data response channel");
                logger.throwable(ex);
            } catch (Exception ex) {
                logger.error("Exception when dealing with object from " +
                        "configuration data response channel");
                logger.throwable(ex);
            }
        }
    }

    /**
     * Interrupts first so that a blocking wait can end, then clears the flag; an
     * InterruptedException from receive is caught and logged inside the loop, so the loop exits
     * only once it sees running false.
     */
    public void shutdown() {
        //Attempt to recover receiving thread in a timely manner
        this.interrupt();
        //Attempt to shutdown gracefully
        running = false;
    }
}
