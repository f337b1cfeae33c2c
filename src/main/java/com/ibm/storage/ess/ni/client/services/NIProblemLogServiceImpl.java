package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIProblemLogService;

/**
 * The problem log service over the older communication client. The service declares no operation.
 */
public class NIProblemLogServiceImpl implements NIProblemLogService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIProblemLogServiceImpl(NICommunicationClient communicationClient) {
	}
}
