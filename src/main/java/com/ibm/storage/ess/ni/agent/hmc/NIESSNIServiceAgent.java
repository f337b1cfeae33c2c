/*
 * Reports which clients are connected by asking the communication server given at construction.
 * When no server was supplied, it returns an empty array instead of calling through.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.services.NIESSNIService;

/**
 * The management server's own service: who is connected to the HMC's communication server.
 */
public class NIESSNIServiceAgent implements NIESSNIService {

	private final NICommunicationServer commServer;

	public NIESSNIServiceAgent(NICommunicationServer commServer) {
		this.commServer = commServer;
	}

	/**
	 * @return the clients connected to this HMC, empty without a communication server
	 */
	public NIClientDescriptor[] whoOnServer() {
		// The constructor accepts null, so this check gives callers an empty array rather than a
		// NullPointerException.
		if (commServer == null) {
			return new NIClientDescriptor[0];
		}
		return commServer.getConnectedClients();
	}
}
