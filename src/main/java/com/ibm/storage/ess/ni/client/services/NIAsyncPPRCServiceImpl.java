package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

/**
 * The asynchronous remote copy service over the older communication client. The service declares no
 * operation.
 */
public class NIAsyncPPRCServiceImpl implements NIAsyncPPRCService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIAsyncPPRCServiceImpl(NICommunicationClient communicationClient) {
	}
}
