/*
 * Gives one caller its own view of a connection implementation, passing most requests to the impl
 * object only while this view's facadeConnected flag is set. connect marks the view connected when
 * the impl returns 0 or 1, and disconnect clears the flag after disconnecting the impl. While not
 * connected, the send methods throw NIUnavailableServerException and the query methods return
 * fixed defaults. The view also keeps its own command timeout, which calculateTimeout combines
 * with each command's timeout. Log labels carry the connection token, or else the creating thread,
 * plus this view's id.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventServiceFacade;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.net.InetAddress;

class NIReliableCommunicationsClientFacade implements NIReliableCommunicationsClient {
	private NIReliableCommunicationsClientImpl impl;

	private int id;

	private NIEventService eventServiceFacade;

	private static final Logger logger = NILoggerFactory.getLogger(NIReliableCommunicationsClientImpl.class);

	boolean facadeConnected = false;

	int numActiveCommands = 0;

	boolean revertToLocal = false;

	/**
	 * Held in milliseconds: the default of 900000 is 900 seconds, while the getter and setter work
	 * in seconds.
	 */
	long commandTimeout = 900000;

	boolean commandTimeoutModified = false;

	/**
	 * Return code of the last impl.connect call; later connect calls return it unchanged while the
	 * view is connected.
	 */
	private int connectRC;

	/**
	 * Thread name and hash captured at construction, used in labels when no connection token is
	 * available.
	 */
	private String threadID;

	NIReliableCommunicationsClientFacade(NIReliableCommunicationsClientImpl impl, int id) {
		this.impl = impl;
		this.id = id;
		this.threadID = "[" + Thread.currentThread().getName() + "@" + Thread.currentThread().hashCode() + "]";
	}

	private String genLabel() {
		NIClientConnectionToken connectToken = null;

		if (impl != null) {
			connectToken = impl.getClientConnectionToken();
		}
		return "<client #" + ((connectToken != null) ? connectToken.toString() : threadID) + ":" + id + "> ";
	}

	public synchronized void disconnect() {
		// The flag ensures the impl is disconnected only once per connected period.
		if (this.facadeConnected) {
			impl.disconnect();
			this.facadeConnected = false;
		}
	}

	public synchronized boolean checkConnection() {
		boolean val = false;
		if (this.facadeConnected) {
			val = impl.checkConnection();
		}
		return val;
	}

	/**
	 * impl.connect is called only when not yet connected. A return code other than 0 or 1 leaves
	 * the view disconnected but is still returned, and exceptions propagate unchanged.
	 */
	public synchronized int connect() throws NIAuthenticationFailureException, NIUnavailableServerException {
		if (this.facadeConnected == false) {
			try {
				this.connectRC = impl.connect();
				// connected to one or both HMCs
				if ((this.connectRC == 1)
						|| (this.connectRC == 0)) {
					this.facadeConnected = true;
				}
			}
			catch (NIAuthenticationFailureException nif) {
				throw nif;
			}
			catch (NIUnavailableServerException nus) {
				throw nus;
			}
		}
		return this.connectRC;
	}

	public long getCommandTimeout() {
		return this.commandTimeout / 1000;
	}

	/**
	 * Converts seconds to milliseconds, e.g. 60 becomes 60000, and from then on calculateTimeout
	 * caps each command's timeout with it.
	 */
	public void setCommandTimeout(long commandTimeout) {
		this.commandTimeout = commandTimeout * 1000;
		this.commandTimeoutModified = true;
	}

	/**
	 * Created lazily while connected and kept afterwards, so later calls return the same wrapper
	 * even after disconnect.
	 */
	public synchronized NIEventService getEventService() {
		if (this.facadeConnected) {
			if (this.eventServiceFacade == null) {
				this.eventServiceFacade = new NIEventServiceFacade(impl.getEventService(), id, this);
			}
		}
		return this.eventServiceFacade;
	}

	public NIClientConnectionToken getClientConnectionToken() {
		NIClientConnectionToken connectToken = null;
		if (this.facadeConnected) {
			connectToken = impl.getClientConnectionToken();
		}
		return connectToken;
	}

	public synchronized int getStatusOfConnectionToHMC(int index) {
		// A view that is not connected reports 1 here, and getConnectionType reports 0.
		int returnVal = 1;
		if (this.facadeConnected) {
			returnVal = impl.getStatusOfConnectionToHMC(index);
		}
		else {
			returnVal = 1;
		}
		return returnVal;
	}

	public int getConnectionType() {
		int returnVal = 0;
		if (this.facadeConnected) {
			returnVal = impl.getConnectionType();
		}
		else {
			returnVal = 0;
		}
		return returnVal;
	}

	public int getNumberOfActiveCommands() {
		int ver = 0;
		if (this.facadeConnected) {
			ver = this.numActiveCommands;
		}
		return ver;
	}

	public void updateConnectionPassword(String oldPassword, String newPassword) {
		if (this.facadeConnected) {
			impl.updateConnectionPassword(oldPassword, newPassword);
		}
	}

	public NICommand send(NICommand command) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException {
		// All five send methods follow this pattern: they pass this view to the impl, and while
		// disconnected they refuse with code 3 instead of reaching the impl.
		if (this.facadeConnected) {
			return impl.send(command, this);
		}
		else {
			logger.debug_general(genLabel() + "send called when not connected");
			throw new NIUnavailableServerException(3, "All connections disconnected");
		}
	}

	public NICommand[] sendGroup(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException {
		if (this.facadeConnected) {
			return impl.sendGroup(commands, this);
		}
		else {
			logger.debug_general(genLabel() + "sendGroup called when not connected");
			throw new NIUnavailableServerException(3, "All connections disconnected");
		}
	}

	public NICommand[] sendGroupNonBlock(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException {
		if (this.facadeConnected) {
			return impl.sendGroupNonBlock(commands, this);
		}
		else {
			logger.debug_general(genLabel() + "sendGroupNonBlock called when not connected");
			throw new NIUnavailableServerException(3, "All connections disconnected");
		}
	}

	public NICommand sendLocal(NICommand command) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException {
		if (this.facadeConnected) {
			return impl.sendLocal(command, this);
		}
		else {
			logger.debug_general(genLabel() + "sendLocal called when not connected");
			throw new NIUnavailableServerException(3, "All connections disconnected");
		}
	}

	public NICommand[] sendAll(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException {
		if (this.facadeConnected) {
			return impl.sendAll(commands, this);
		}
		else {
			logger.debug_general(genLabel() + "sendAll called when not connected");
			throw new NIUnavailableServerException(3, "All connections disconnected");
		}
	}

	public void setRevertToAddress(InetAddress address) {
		if (this.facadeConnected) {
			impl.setRevertToAddress(address);
		}
	}

	public InetAddress getServerAddressByIndex(int ipUsedIndex) {
		InetAddress addressIP = null;
		if (this.facadeConnected) {
			addressIP = impl.getServerAddressByIndex(ipUsedIndex);
		}
		return addressIP;
	}

	public InetAddress getRevertToAddress() {
		InetAddress address = null;
		if (this.facadeConnected) {
			address = impl.getRevertToAddress();
		}
		return address;
	}

	/**
	 * Unlike most accessors, this method, addPeerHMCConnection and changeInternalNetworkStatus
	 * forward to the impl whatever the connection state.
	 */
	public InetAddress[] getHMCsAddress() {
		return impl.getHMCsAddress();
	}

	/**
	 * Until setCommandTimeout is called, the command's own timeout is used; after that, the
	 * smaller of the two raw values. Example: setting 60 s stores 60000, and a command timeout of
	 * 120000 then yields 60000.
	 */
	public long calculateTimeout(NICommand command) {
		long timeout;
		if (this.commandTimeoutModified) {
			timeout = Math.min(this.commandTimeout, command.getTimeout());
		}
		else {
			timeout = command.getTimeout();
		}
		return timeout;
	}

	public int addPeerHMCConnection(InetAddress peerAddress) throws NIAuthenticationFailureException, NIUnavailableServerException {
		return impl.addPeerHMCConnection(peerAddress);
	}

	public void changeInternalNetworkStatus(int channelIndex, int status) {
		impl.changeInternalNetworkStatus(channelIndex, status);
	}
}
