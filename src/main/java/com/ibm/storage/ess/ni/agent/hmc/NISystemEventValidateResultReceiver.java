/*
 * Runs as a thread that keeps taking commands from the command communicator and passes each
 * non-null one to the system event service agent's static processCommand. Message router errors,
 * other exceptions and interrupts are logged, and the loop keeps going until shutdown clears the
 * flag. shutdown then interrupts the thread so that a blocked receive ends.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;

/**
 * receiver waits for event validate responses
 *
 */
class NISystemEventValidateResultReceiver extends Thread implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventValidateResultReceiver.class);
	
	private NIMRCommandCommunicator commandCommunicator;
	/**
	 * Volatile, so the loop in run sees the false written by shutdown from another thread.
	 */
	private volatile boolean run = false;
	
	public NISystemEventValidateResultReceiver(NIMRCommandCommunicator commCom) {
		this.commandCommunicator = commCom;
	}

	@Override
	public void run() {
		// Set on entry, so a shutdown call made before the thread starts does not stop the loop.
		run = true;
		while(run){
			try {
				NICommand obj = commandCommunicator.receive();
				// pass the validation results on for processing
				if (null != obj){
					 NISystemEventServiceAgent.processCommand(obj);
				}
			} catch (NIMessageRouterException e) {
				logger.error("Message router exception when reading object from event validate response channel");
				logger.throwable(e);
			} catch (InterruptedException e) {
				// An interrupt after shutdown has cleared the flag is expected and logged only at
				// debug level; an earlier one is an error and the loop goes on.
				if(run){
					logger.error("Interrupted exception when reading object from event validate response channel");
					logger.throwable(e);
				} else {
					logger.debug_general("receiver is shutdown.");
				}
			} catch (Exception e){
				logger.error("Exception when dealing with object from event validate response channel");
				logger.throwable(e);
			}
		}
	}

	/**
	 * shutdown validation results receiver
	 * 
	 */
	public void shutdown() {
		// The flag is cleared before the interrupt, so the interrupted receive ends the loop
		// instead of being logged as an error.
		run = false;
		this.interrupt();
	}
}
