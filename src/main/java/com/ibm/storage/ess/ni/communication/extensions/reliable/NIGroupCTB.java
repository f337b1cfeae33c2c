/*
 * Collects the responses to a fixed group of commands, one slot per index of the command array,
 * and signals when every slot has been answered. Arrivals go through the synchronized
 * processResponse, which calls notify on this object once the count reaches the group size, waking
 * one thread waiting on its monitor. getSuccess and getResponses then read the outcome.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

public class NIGroupCTB {
	private int commandCount;

	private NICommand[] responses;

	private NICommand[] commands;

	private int responsesReceived;

	private boolean[] received;

	private static final Logger logger = NILoggerFactory.getLogger(NIGroupCTB.class);

	public NIGroupCTB(NICommand commands[]) {
		this.commandCount = commands.length;
		this.commands = commands;
		this.responses = new NICommand[this.commandCount];
		this.responsesReceived = 0;
		this.received = new boolean[this.commandCount];
		for (int i = 0; i < commandCount; i++) {
			this.received[i] = false;
		}
	}

	/**
	 * Counts only the first arrival per index. A null arrival counts as received but leaves the
	 * slot empty, so a later real response can fill it. Example: with 3 commands, arrivals at 0
	 * and 2 plus a null at 1 reach the count of 3 and notify; a response for 1 arriving afterwards
	 * is stored with a warning.
	 */
	public synchronized void processResponse(NICommand response, int index) {
		if (!this.received[index]) {
			// a null response indicates that we received the event
			// before the response.
			if (response != null) {
				this.responses[index] = response;
			}
			this.responsesReceived += 1;
			this.received[index] = true;
			if (this.responsesReceived >= this.commandCount) {
				this.notify();
			}
		}
		else {
			// we already received a response... see if what we
			// stored was null. If so, replace it with the
			// response (and report a warning).
			if (this.responses[index] == null) {
				logger.warning(this + "duplicate response received, overwriting response " + index + " with " + response);
				this.responses[index] = response;
			}
		}
	}

	public NICommand[] getResponses() {
		return this.responses;
	}

	public boolean getSuccess() {
		return (this.responsesReceived >= this.commandCount);
	}

	public NICommand[] getCommands() {
		return this.commands;
	}

	@Override
	public String toString() {
		StringBuffer strForm = new StringBuffer();
		strForm.append("GroupCTB: [");
		int i = 0;
		for (i = 0; i < this.commandCount - 1; i++) {
			strForm.append("(" + commands[i].getID());
			strForm.append("-->" + ((this.responses[i] == null) ? "no" : "valid") + " response),");
		}
		strForm.append("(" + commands[i].getID());
		strForm.append("-->" + ((this.responses[i] == null) ? "no" : "valid") + " response)]");
		return strForm.toString();
	}
}
