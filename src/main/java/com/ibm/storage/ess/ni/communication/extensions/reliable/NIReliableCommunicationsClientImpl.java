/*
 * Carries commands over one channel per HMC address and matches replies back to the threads
 * waiting for them. A send records each command's group and index in the pending table, routes it
 * through the router and waits on the group's NIGroupCTB; the shared receiver turns each reply
 * into a processResponse call and each event into a delivery to the event service. Status
 * callbacks take back the commands a lost channel left unanswered and route again those still
 * pending. connect must come first: only the first facade builds the channels and the router, and
 * users counts the facades so that disconnect closes the channels only for the last one.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.client.services.NIEventServiceImpl;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClientStatusListener;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.NIEventLostEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.util.NITimeoutRecorder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The connections of a client to one HMC or a pair, shared by the facades the factory hands out.
 * Channel 0 connects to the first address (HMC1), channel 1 to the second (HMC2).
 * NIClientCommandRouter puts each command on a channel that is up. A command stays in the pending
 * table until its reply arrives, and the NIGroupCTB of its group collects the replies. When a
 * channel is lost, its unanswered commands are routed again, within their time, on the channels
 * still up.
 */
public class NIReliableCommunicationsClientImpl implements NICommunicationClientStatusListener {
	private static final Logger logger = NILoggerFactory.getLogger(NIReliableCommunicationsClientImpl.class);

	/**
	 * Replaced as a whole, never changed in place, by addPeerHMCConnection; connect builds one
	 * channel per entry.
	 */
	private InetAddress[] addresses;

	private final int port;

	private NIAuthenticationInfo authenticationInfo;

	private final NIEventServiceImpl eventService = new NIEventServiceImpl();

	/**
	 * Replaced as a whole and never changed in place, so a reader that copies it into a local sees
	 * one consistent array without taking the lock.
	 */
	private volatile NICommunicationClient[] channels = new NICommunicationClient[0];

	/**
	 * Rebuilt together with channels; methods copy it into a local once, so one command uses one
	 * router throughout.
	 */
	private volatile NIClientCommandRouter router;

	/** Facades connected through this client; the channels close when the last disconnects. */
	private int users = 0;

	/**
	 * Only set and returned here; nothing else in this class reads it.
	 */
	private InetAddress revertToAddress;

	/** The channels that are connected. */
	private final Set<NICommunicationClient> wasConnected = new HashSet<NICommunicationClient>();

	/**
	 * Keyed by command ID; most paths report to the group only when their remove returned the
	 * entry, so a reply and a failure for the same command do not both reach it.
	 */
	private final Map<NICommandID, Pending> pending = new ConcurrentHashMap<NICommandID, Pending>();

	/** Hands what a channel reads to received. */
	private final Consumer<Object> receiver = new Consumer<Object>() {
		public void accept(Object message) {
			received(message);
		}
	};

	/**
	 * A command waiting for its reply: its group, its place in the group and the group's time.
	 */
	private static class Pending {
		final NIGroupCTB ctb;

		/**
		 * The command's position in the array given to NIGroupCTB, which processResponse uses to
		 * place the reply.
		 */
		final int index;

		/**
		 * Shared by the whole group, so a command that is routed again still runs against the
		 * group's deadline.
		 */
		final NITimeoutRecorder timer;

		Pending(NIGroupCTB ctb, int index, NITimeoutRecorder timer) {
			this.ctb = ctb;
			this.index = index;
			this.timer = timer;
		}
	}

	/**
	 * @param addresses HMC1 and, if there is one, HMC2
	 * @param port the HMCs' client port
	 */
	NIReliableCommunicationsClientImpl(InetAddress[] addresses, int port, NIAuthenticationInfo authenticationInfo) {
		this.addresses = addresses;
		this.port = port;
		this.authenticationInfo = authenticationInfo;
	}

	/**
	 * Connects to every HMC, unless other facades already did.
	 * 
	 * @return 2 minus the number of HMCs connected: 0 both, 1 one, 2 none (only while other
	 *         facades keep the channels trying)
	 * @exception NIAuthenticationFailureException if no HMC is connected and one refused the
	 *                credentials
	 * @exception NIUnavailableServerException if no HMC can be reached
	 */
	synchronized int connect() throws NIAuthenticationFailureException, NIUnavailableServerException {
		// Only the first facade builds and connects channels; later ones just count themselves in
		// when something is connected.
		if (users == 0) {
			NICommunicationClient[] newChannels = new NICommunicationClient[addresses.length];
			for (int i = 0; i < newChannels.length; i++) {
				newChannels[i] = new NICommunicationClient(addresses[i], port, authenticationInfo, receiver);
			}
			// Router and channels are in place before any connect, since status callbacks raised
			// while connecting may already route again through them.
			router = new NIClientCommandRouter(newChannels, newChannels.length, null);
			channels = newChannels;
			NIServerException failure = null;
			// Every channel gets a connect attempt even after an earlier one fails; an
			// authentication failure overrides an unavailable one, so with HMC1 unreachable and
			// HMC2 refusing the login the caller sees the authentication failure.
			for (int i = 0; i < newChannels.length; i++) {
				newChannels[i].registerListener(this);
				try {
					newChannels[i].connect();
				}
				catch (NIAuthenticationFailureException e) {
					failure = e;
				}
				catch (NIUnavailableServerException e) {
					if (failure == null) {
						failure = e;
					}
				}
			}
			// With nothing connected, every channel is disconnected and users stays 0, so the next
			// connect builds fresh channels.
			if (connectedCount() == 0) {
				for (int i = 0; i < newChannels.length; i++) {
					newChannels[i].disconnect();
				}
				if (failure instanceof NIAuthenticationFailureException) {
					throw (NIAuthenticationFailureException) failure;
				}
				throw (NIUnavailableServerException) failure;
			}
		}
		// Example: two addresses with one connected gives 1, and this facade is counted in users;
		// 2 comes only when users was already positive and every channel is down just now, and
		// such a caller is not counted.
		int rc = 2 - connectedCount();
		if (rc < 2) {
			users++;
		}
		return rc;
	}

	private int connectedCount() {
		int count = 0;
		// Reads the volatile array once, so the count is taken over one set of channels.
		NICommunicationClient[] all = channels;
		for (int i = 0; i < all.length; i++) {
			if (all[i].getStatus() == NICommunicationClient.CONNECTED) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Closes the channels when the last connected facade disconnects; commands still waiting get
	 * no reply.
	 */
	synchronized void disconnect() {
		// A disconnect while users is 0 does nothing; otherwise it decrements, and only the step
		// to 0 goes on: with two facades, the first call goes from 2 to 1 and returns, the second
		// from 1 to 0 closes.
		if ((users == 0) || (--users > 0)) {
			return;
		}
		NICommunicationClient[] all = channels;
		for (int i = 0; i < all.length; i++) {
			all[i].disconnect();
		}
		// The entries are copied before the table is cleared, so every waiting group is still
		// handed a null for its command.
		Pending[] waiting = pending.values().toArray(new Pending[0]);
		pending.clear();
		for (int i = 0; i < waiting.length; i++) {
			waiting[i].ctb.processResponse(null, waiting[i].index);
		}
	}

	/**
	 * A channel that stops being connected gives back its unanswered commands, which are routed
	 * again on another thread. The events sent while a connection is lost are lost: the event
	 * service is told.
	 */
	public void commClientStatusChanged(NICommunicationClient source, int status) {
		boolean connectionLost;
		// Guarded by its own lock rather than this object, so callbacks need not wait for a
		// synchronized method such as connect to return.
		synchronized (wasConnected) {
			// Only a move to RECONNECTING by a channel last seen CONNECTED counts as a lost
			// connection; RECONNECTING after DISCONNECTED, or a second RECONNECTING, reports no
			// lost events again.
			connectionLost = (status == NICommunicationClient.RECONNECTING) && wasConnected.contains(source);
			if (status == NICommunicationClient.CONNECTED) {
				wasConnected.add(source);
			}
			else {
				wasConnected.remove(source);
			}
		}
		if (connectionLost) {
			eventService.eventReceived(new NIEventLostEventImpl());
		}
		// Any status other than CONNECTED drains the channel; commands no longer pending, because
		// they were answered or their group gave up, are dropped.
		if (status != NICommunicationClient.CONNECTED) {
			final List<NICommand> lost = new ArrayList<NICommand>();
			NICommand[] unanswered = source.takeUnanswered();
			for (int i = 0; i < unanswered.length; i++) {
				if (pending.containsKey(unanswered[i].getID())) {
					lost.add(unanswered[i]);
				}
			}
			if (!lost.isEmpty()) {
				logger.warning(lost.size() + " commands unanswered on HMC " + source + ", sending them again");
				// Routing again runs on its own thread, so the channel's callback does not wait on
				// it.
				new Thread("NIReliableCommunicationsClient-resend") {
					public void run() {
						reroute(lost);
					}
				}.start();
			}
		}
	}

	private void reroute(List<NICommand> lost) {
		for (NICommand command : lost) {
			// A reply, or the end of the group's wait, may have removed the entry since the
			// callback.
			Pending p = pending.get(command.getID());
			if (p == null) {
				continue;
			}
			// The remaining time of the group is used: a command lost with 3 s left of a 10 s
			// group gets at most 3 s on the new channel.
			long left = p.timer.getTimeLeft();
			try {
				if (left <= 0) {
					// A spent timer takes the same failure path as a routing error.
					throw new NITimeoutServerException(0);
				}
				router.route(command, null, left);
			}
			catch (Exception e) {
				logger.error("Command " + command + " could not be sent again: " + e);
				// Only the thread whose remove returns the entry reports the null to the group.
				if (pending.remove(command.getID()) != null) {
					p.ctb.processResponse(null, p.index);
				}
			}
		}
	}

	/**
	 * Takes what a channel read: a reply goes to its group, an event to the event service.
	 */
	private void received(Object message) {
		if (message instanceof NICommand) {
			NICommand reply = (NICommand) message;
			NIClientCommandRouter r = router;
			try {
				// checkException throws when the reply carries an exception; whatever it throws,
				// the router's FCCW table is cleared, except for NIUnavailableServerException.
				reply.checkException();
				r.removeFCCWCmdFromTable(reply.getID());
			}
			catch (NIUnavailableServerException e) {
				// an internal FCCW command the HMC could not pass on marks its internal network down
				r.changeInternalNetworkStatus(reply.getID(), 0);
			}
			catch (Exception e) {
				r.removeFCCWCmdFromTable(reply.getID());
			}
			// Removed from the table after the router's bookkeeping; a reply that comes after its
			// group gave up finds no entry and is only logged.
			Pending p = pending.remove(reply.getID());
			if (p == null) {
				logger.debug_general("Reply " + reply + " matches no waiting command, dropped");
			}
			else {
				p.ctb.processResponse(reply, p.index);
			}
		}
		else if (message instanceof NIEventImpl) {
			eventService.eventReceived((NIEventImpl) message);
		}
		else {
			logger.warning("Unexpected object from the server: " + message);
		}
	}

	/**
	 * @return the reply, which holds the result or the exception
	 * @exception NITimeoutServerException if no reply came in time
	 */
	NICommand send(NICommand command, NIReliableCommunicationsClientFacade facade) throws NIServerException {
		// A group of one; a null slot means the wait ran out, which becomes the timeout here.
		NICommand reply = sendGroup(new NICommand[] { command }, facade)[0];
		if (reply == null) {
			throw new NITimeoutServerException(0, "No reply to " + command);
		}
		return reply;
	}

	/**
	 * There is no connection to the storage servers other than through the HMCs.
	 */
	NICommand sendLocal(NICommand command, NIReliableCommunicationsClientFacade facade) throws NIUnsupportedException {
		throw new NIUnsupportedException("This client reaches the storage servers through the HMCs only");
	}

	/**
	 * Sends the commands one after the other and waits for all replies.
	 * 
	 * @return the replies in the order of the commands, null where none came in time
	 * @exception NIUnavailableServerException if a command finds no channel; the group is given up
	 */
	NICommand[] sendGroup(NICommand[] commands, NIReliableCommunicationsClientFacade facade) throws NIServerException {
		return send(commands, facade, false);
	}

	/**
	 * Sends each command on its own thread and waits for the replies; a command that finds no
	 * channel gets no reply (null), the others go on.
	 */
	NICommand[] sendGroupNonBlock(NICommand[] commands, NIReliableCommunicationsClientFacade facade) throws NIServerException {
		return send(commands, facade, true);
	}

	/**
	 * As sendGroupNonBlock.
	 */
	NICommand[] sendAll(NICommand[] commands, NIReliableCommunicationsClientFacade facade) throws NIServerException {
		return send(commands, facade, true);
	}

	private NICommand[] send(NICommand[] commands, NIReliableCommunicationsClientFacade facade, boolean parallel) throws NIServerException {
		// The group waits as long as its slowest command: timeouts of 5 s and 30 s give one 30 s
		// timer for both.
		long timeout = 0;
		for (int i = 0; i < commands.length; i++) {
			timeout = Math.max(timeout, facade.calculateTimeout(commands[i]));
		}
		final NITimeoutRecorder timer = new NITimeoutRecorder(timeout, true);
		final NIGroupCTB ctb = new NIGroupCTB(commands);
		final NIClientCommandRouter r = router;
		// numActiveCommands changes under the facade's lock, and the finally undoes the change
		// even when routing throws.
		synchronized (facade) {
			facade.numActiveCommands += commands.length;
		}
		try {
			// All entries go in before any command is routed, so a fast reply always finds its
			// entry.
			for (int i = 0; i < commands.length; i++) {
				pending.put(commands[i].getID(), new Pending(ctb, i, timer));
			}
			for (int i = 0; i < commands.length; i++) {
				final NICommand command = commands[i];
				if (!parallel) {
					// In the sequential mode a routing failure throws out of the loop: the
					// remaining commands are not sent and the finally drops every entry.
					route(r, command, timer);
					continue;
				}
				new Thread("NIReliableCommunicationsClient-send") {
					public void run() {
						try {
							route(r, command, timer);
						}
						catch (NIServerException e) {
							logger.error("Command " + command + " not sent: " + e);
							Pending p = pending.remove(command.getID());
							if (p != null) {
								ctb.processResponse(null, p.index);
							}
						}
					}
				}.start();
			}
			// The loop guards against spurious wakeups and takes the remaining time again each
			// round; it ends when the group reports success or the timer runs out.
			synchronized (ctb) {
				long left;
				while (!ctb.getSuccess() && ((left = timer.getTimeLeft()) > 0)) {
					ctb.wait(left);
				}
			}
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored and the replies that came so far are returned.
			Thread.currentThread().interrupt();
		}
		finally {
			// Every entry is removed, so a later reply finds none and received drops it.
			for (int i = 0; i < commands.length; i++) {
				pending.remove(commands[i].getID());
			}
			synchronized (facade) {
				facade.numActiveCommands -= commands.length;
			}
		}
		return ctb.getResponses();
	}

	/**
	 * Each routing gets only the time the group has left.
	 */
	private static void route(NIClientCommandRouter r, NICommand command, NITimeoutRecorder timer) throws NIServerException {
		long left = timer.getTimeLeft();
		if (left <= 0) {
			throw new NITimeoutServerException(0, "No time left to send " + command);
		}
		r.route(command, null, left);
	}

	synchronized boolean checkConnection() {
		return (users > 0) && (connectedCount() > 0);
	}

	NIEventService getEventService() {
		return eventService;
	}

	/**
	 * @return the interface's codes: CONNECTED (0), DISABLED (1) for an HMC without a channel,
	 *         DISCONECTED (2), RECONNECTING (4)
	 */
	int getStatusOfConnectionToHMC(int index) {
		NICommunicationClient[] all = channels;
		if ((index < 0) || (index >= all.length)) {
			return 1;
		}
		switch (all[index].getStatus()) {
			case NICommunicationClient.CONNECTED:
				return 0;
			case NICommunicationClient.RECONNECTING:
				return 4;
			default:
				return 2;
		}
	}

	/**
	 * @return the client port the connections use: 1750 (legacy) or 1751 (NIST)
	 */
	int getConnectionType() {
		return port;
	}

	/**
	 * @return the token of the first connected channel, else the last token any channel had
	 */
	NIClientConnectionToken getClientConnectionToken() {
		NICommunicationClient[] all = channels;
		NIClientConnectionToken token = null;
		// Walking from last to first, any token fills an empty result but only a connected
		// channel's token overrides it, so channel 0 wins a tie: with both connected, HMC1's token
		// is returned.
		for (int i = all.length - 1; i >= 0; i--) {
			if ((all[i].getToken() != null) && ((token == null) || (all[i].getStatus() == NICommunicationClient.CONNECTED))) {
				token = all[i].getToken();
			}
		}
		return token;
	}

	/**
	 * The new password is used from the next (re)connect on, if the old one is the one in use.
	 */
	synchronized void updateConnectionPassword(String oldPassword, String newPassword) {
		if ((oldPassword == null) || !oldPassword.equals(authenticationInfo.getPassword())) {
			logger.warning("Connection password not updated: the old password does not match");
			return;
		}
		// A new info object replaces the old one rather than changing it, and every channel is
		// handed the same new object.
		authenticationInfo = new NIAuthenticationInfo(authenticationInfo.getUsername(), newPassword);
		NICommunicationClient[] all = channels;
		for (int i = 0; i < all.length; i++) {
			all[i].setAuthenticationInfo(authenticationInfo);
		}
	}

	synchronized void setRevertToAddress(InetAddress revertToAddress) {
		this.revertToAddress = revertToAddress;
	}

	synchronized InetAddress getRevertToAddress() {
		return revertToAddress;
	}

	/**
	 * @param index 0 for HMC1, 1 for HMC2
	 */
	synchronized InetAddress getServerAddressByIndex(int index) {
		return ((index >= 0) && (index < addresses.length)) ? addresses[index] : null;
	}

	synchronized InetAddress[] getHMCsAddress() {
		return addresses.clone();
	}

	/**
	 * Connects to the peer HMC as HMC2, when only one HMC is connected to.
	 * 
	 * @return 1 when the peer is connected, 0 when there is already a second HMC or no connection
	 */
	synchronized int addPeerHMCConnection(InetAddress peerAddress) throws NIAuthenticationFailureException, NIUnavailableServerException {
		NICommunicationClient[] all = channels;
		// Only a connected client with a single channel takes a peer; with two channels or no
		// facades it returns 0 without trying.
		if ((peerAddress == null) || (users == 0) || (all.length != 1)) {
			return 0;
		}
		NICommunicationClient peer = new NICommunicationClient(peerAddress, port, authenticationInfo, receiver);
		peer.registerListener(this);
		try {
			peer.connect();
		}
		catch (NIUnavailableServerException e) {
			// The failed peer is disconnected before the exception is rethrown, and the
			// single-channel setup stays as it was.
			peer.disconnect();
			throw e;
		}
		NICommunicationClient[] both = new NICommunicationClient[] { all[0], peer };
		// The new router gets the current client token, where connect passes null.
		router = new NIClientCommandRouter(both, 2, getClientConnectionToken());
		// Router, then channels, then addresses are replaced; commands already routed on the old
		// router still answer through the shared receiver.
		channels = both;
		addresses = new InetAddress[] { addresses[0], peerAddress };
		return 1;
	}

	/**
	 * @param channelIndex 0 for HMC1, 1 for HMC2
	 * @param status 1 up, 0 down
	 */
	void changeInternalNetworkStatus(int channelIndex, int status) {
		NICommunicationClient[] all = channels;
		NIClientCommandRouter r = router;
		// An index out of range, or a router not yet built, is ignored.
		if ((r != null) && (channelIndex >= 0) && (channelIndex < all.length)) {
			r.changeInternalNetworkStatus(all[channelIndex], status);
		}
	}
}
