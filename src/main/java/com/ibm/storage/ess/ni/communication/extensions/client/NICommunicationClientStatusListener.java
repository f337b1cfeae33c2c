package com.ibm.storage.ess.ni.communication.extensions.client;

/**
 * Told each time the connection of a communication client to its HMC changes state.
 */
public interface NICommunicationClientStatusListener {

	/**
	 * @param source the client whose connection changed
	 * @param status the new state, one of NICommunicationClient's CONNECTED, DISCONNECTED and
	 *            RECONNECTING
	 */
	public void commClientStatusChanged(NICommunicationClient source, int status);
}
