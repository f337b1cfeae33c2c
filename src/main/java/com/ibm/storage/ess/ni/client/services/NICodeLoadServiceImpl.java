package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NICodeLoadService;

/**
 * The code load service over the older communication client. The service declares no operation.
 */
public class NICodeLoadServiceImpl implements NICodeLoadService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NICodeLoadServiceImpl(NICommunicationClient communicationClient) {
	}
}
