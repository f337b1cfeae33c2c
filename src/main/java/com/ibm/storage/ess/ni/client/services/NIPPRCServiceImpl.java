package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIPPRCService;

/**
 * The remote copy service over the older communication client. The service declares no operation.
 */
public class NIPPRCServiceImpl implements NIPPRCService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIPPRCServiceImpl(NICommunicationClient communicationClient) {
	}
}
