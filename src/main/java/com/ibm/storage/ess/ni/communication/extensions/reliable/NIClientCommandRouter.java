/*
 * Routes each outgoing command to one of several communication clients (channels), waiting and
 * retrying until a send succeeds or a timeout expires. Each channel reports its connection status
 * through the commClientStatusChanged callback, and route() relies on those values through the two
 * waitForChannel variants, which poll once per second. Commands whose destination is not HMC1 or
 * HMC2 may be steered to channels whose internal network is marked up, but only when there are two
 * channels. For FCCW service commands the chosen channel index is recorded. This lets a later
 * changeInternalNetworkStatus(NICommandID, int) mark that channel's internal network and then
 * forget the command.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClientStatusListener;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NITimeoutRecorder;

import java.util.Hashtable;

class NIClientCommandRouter implements NICommunicationClientStatusListener {
	private NICommunicationClient[] channels;

	private int numChannels;

	/**
	 * Per-channel connection status, written by commClientStatusChanged; it starts at 1 for every
	 * channel, and routing prefers status 1 and accepts status 5 only as a fallback.
	 */
	private int[] status;

	// internal network status per channel: 1 = up, 0 = down
	private int[] internalNetStatus;

	/**
	 * Maps an FCCW service command ID to the index of the channel chosen for it by
	 * internal-network routing, so a later status change for that command can reach the right
	 * channel; Hashtable gives synchronized access.
	 */
	private Hashtable<NICommandID, Integer> fccwCmdChannel = new Hashtable<NICommandID, Integer>();

	private static final Logger logger = NILoggerFactory.getLogger(NIClientCommandRouter.class);

	private String label = "<client #?> ";

	public NIClientCommandRouter(NICommunicationClient[] channels, int numChannels, NIClientConnectionToken token) {
		// The array is sized to the caller's array, but only the first numChannels entries are
		// copied, given initial status 1 with the internal network up, and subscribed to status
		// callbacks.
		this.channels = new NICommunicationClient[channels.length];
		this.numChannels = numChannels;
		String threadID = "[" + Thread.currentThread().getName() + "@" + Thread.currentThread().hashCode() + "]";
		this.label = "<client #" + ((token == null) ? threadID : token.toString()) + "> ";
		this.status = new int[this.numChannels];
		this.internalNetStatus = new int[this.numChannels];
		for (int i = 0; i < this.numChannels; i++) {
			this.status[i] = 1;
			this.internalNetStatus[i] = 1;
			this.channels[i] = channels[i];
			this.channels[i].registerListener(this);
		}
	}

	/**
	 * The source is matched by identity, so the status lands in the slot of the exact client
	 * instance passed in; an unknown source changes nothing.
	 */
	public void commClientStatusChanged(NICommunicationClient source, int status) {
		for (int i = 0; i < this.numChannels; i++) {
			if (this.channels[i] == source) {
				this.status[i] = status;
			}
		}
	}

	/**
	 * Polls one specific channel once per second until its status is 1 or 5 or the timer runs out,
	 * returning null on timeout or interrupt; a channel not held by this router is returned at
	 * once without waiting.
	 */
	private NICommunicationClient waitForChannel(NICommunicationClient channel, long timeout) {
		NITimeoutRecorder timer = new NITimeoutRecorder(timeout, true);
		int index = -1;
		for (int i = 0; i < this.channels.length; i++) {
			if (this.channels[i] == channel) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			logger.error("Channel not found in NIClientCommandRouter... returning it");
			return channel;
		}
		NICommunicationClient returnChannel = null;
		while (timer.getTimeLeft() >= 0) {
			if ((this.status[index] == 1)
					|| (this.status[index] == 5)) {
				returnChannel = channels[index];
				break;
			}
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		return returnChannel;
	}

	/**
	 * Each poll makes two passes: first any channel with status 1, then any with status 1 or 5, so
	 * status 1 wins. Example: statuses [5, 1] yield channel 1 in the first pass. It returns null
	 * on timeout or interrupt.
	 */
	private NICommunicationClient waitForChannel(NICommand command, long timeout) {
		NITimeoutRecorder timer = new NITimeoutRecorder(timeout, true);
		NICommunicationClient returnChannel = null;
		boolean sendCmdToInternalNetwork = false;
		int routingIndex = -1;
		// only when both internal networks are up do we consider to send to the dest internal network
		if (isCommandDestToLparOrDomainHMC(command) && (this.numChannels == 2) && (this.status[0] == 1)
				&& (this.status[1] == 1)) {
			sendCmdToInternalNetwork = true;
		}
		while (timer.getTimeLeft() >= 0) {
			for (int i = 0; i < this.numChannels; i++) {
				if (sendCmdToInternalNetwork) {
					if ((this.status[i] == 1)
							&& (this.internalNetStatus[i] == 1)) {
						returnChannel = channels[i];
						routingIndex = i;
						break;
					}
				}
				else if (this.status[i] == 1) {
					returnChannel = channels[i];
					break;
				}
			}
			if (returnChannel != null) {
				break;
			}
			for (int i = 0; i < this.numChannels; i++) {
				if (sendCmdToInternalNetwork) {
					if (((this.status[i] == 5) || (this.status[i] == 1))
							&& (this.internalNetStatus[i] == 1)) {
						returnChannel = channels[i];
						routingIndex = i;
						break;
					}
				}
				else if ((this.status[i] == 1)
						|| (this.status[i] == 5)) {
					returnChannel = channels[i];
					break;
				}
			}
			if (returnChannel != null) {
				break;
			}
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		// Only FCCW commands chosen by internal-network routing are recorded, because routingIndex
		// stays -1 on the ordinary path.
		if (NIInternalFCCWService.class.getName().equals(command.getServiceName())) {
			if (routingIndex != -1) {
				fccwCmdChannel.put(command.getID(), routingIndex);
			}
		}
		return returnChannel;
	}

	/**
	 * Routes a command to a channel.
	 */
	public void route(NICommand command, NICommunicationClient channelIfNotNull, long timeout) throws NIUnavailableServerException, NIUnsupportedException {
		// Retries until one send succeeds or the overall timeout expires, and each wait gets only
		// the time still left. A caller-given channel is waited on exclusively; otherwise a
		// channel is chosen for the command.
		int sent = 0;
		int unavails = 0;
		long left = 0;
		NITimeoutRecorder timer = new NITimeoutRecorder(timeout, true);
		NICommunicationClient channel = null;

		while ((sent == 0) && ((left = timer.getTimeLeft()) >= 0)) {
			if (channelIfNotNull != null) {
				channel = waitForChannel(channelIfNotNull, left);
			}
			else {
				channel = waitForChannel(command, left);
			}
			if (channel != null) {
				try {
					channel.send(command);
					sent = 1;
					unavails = 0;
				}
				catch (NIUnavailableServerException is) {
					// After an unavailable-server failure the loop backs off 1 s for FCCW service
					// commands and 5 s for others before choosing again; interrupts during the
					// back-off are ignored.
					if (command.getServiceName().equals(NIInternalFCCWService.class.getName())) {
						try {
							Thread.sleep(1000);
						}
						catch (InterruptedException iee) {
						}
					}
					else {
						try {
							Thread.sleep(5000);
						}
						catch (InterruptedException iee) {
						}
					}
					// Warns on every other failure: unavails values 0, 2 and 4 log, while 1 and 3
					// stay silent.
					if ((unavails % 2) == 0) {
						logger.warning(this.label + "failed sending down channel (" + channel + "), will try again.");
					}
					unavails++;
				}
			}
		}

		// Reached when the timer expired, including the case where every wait returned null.
		if (sent == 0) {
			throw new NIUnavailableServerException(this.label + "timed out waiting for an available connection to the server.");
		}
	}

	/**
	 * Sets the internal network status of the channel matched by identity, and any value other
	 * than 0 is logged as up; the reset check runs even when the channel is unknown.
	 */
	public synchronized void changeInternalNetworkStatus(NICommunicationClient channel, int status) {
		int index = -1;
		for (int i = 0; i < this.channels.length; i++) {
			if (channel == this.channels[i]) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			this.internalNetStatus[index] = status;
			String logStr = "";
			if (status == 0) {
				logStr = "STATUS_DOWN";
			}
			else {
				logStr = "STATUS_UP";
			}
			logger.debug_general("Change channel " + index + " internal network status to be status " + logStr);
		}

		// reset the two channels to be on the same status up
		resetInternalNetworkStatus();
	}

	/**
	 * Finds the channel recorded when this FCCW command was routed, updates it and then drops the
	 * entry, so each recorded command changes the status at most once.
	 */
	public void changeInternalNetworkStatus(NICommandID commandID, int status) {
		Integer index = fccwCmdChannel.get(commandID);

		if (index != null && index.intValue() != -1) {
			changeInternalNetworkStatus(this.channels[index.intValue()], status);
			removeFCCWCmdFromTable(commandID);
		}
	}

	/**
	 * If both internal networks are down, then reset the internal network status to be all up.
	 */
	private void resetInternalNetworkStatus() {
		// Applies only with exactly two channels; without this reset, internal-network routing
		// would find no channel with its internal network up.
		if ((this.numChannels == 2) && ((this.internalNetStatus[0] == 0))
				&& (this.internalNetStatus[1] == 0)) {
			this.internalNetStatus[0] = 1;
			this.internalNetStatus[1] = 1;
			logger.debug_general("Both channels are down, now change the two channels to be up");
		}
	}

	/**
	 * True when the command has a destination address whose server name is neither HMC1 nor HMC2,
	 * a null name included; false when the command, its address or its destination is null.
	 */
	private boolean isCommandDestToLparOrDomainHMC(NICommand command) {
		boolean isCmdDestToLparOrDomainHMC = false;
		if ((command != null) && (command.getAddress() != null) && (command.getAddress().getDestinationAddress() != null)) {
			String destEssName = command.getAddress().getDestinationAddress().getEssServerName();
			if (!("HMC1".equals(destEssName) || "HMC2".equals(destEssName))) {
				isCmdDestToLparOrDomainHMC = true;
			}
		}
		return isCmdDestToLparOrDomainHMC;
	}

	/**
	 * True only with two channels whose internal statuses differ and one of which is 1: [1, 0]
	 * gives true, while [1, 1] and [0, 0] give false.
	 */
	public boolean isOneInternalNetDown() {
		if ((this.numChannels == 2) && (this.internalNetStatus[0] != this.internalNetStatus[1])) {
			if ((this.internalNetStatus[0] == 1) || (this.internalNetStatus[1] == 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null and unknown IDs are ignored.
	 */
	public void removeFCCWCmdFromTable(NICommandID cmdID) {
		if (cmdID != null) {
			if (fccwCmdChannel.containsKey(cmdID)) {
				fccwCmdChannel.remove(cmdID);
			}
		}
	}
}
