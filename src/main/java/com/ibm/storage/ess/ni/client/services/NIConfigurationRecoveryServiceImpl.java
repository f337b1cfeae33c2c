package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService;

/**
 * The configuration recovery service over the older communication client. The service declares no
 * operation.
 */
public class NIConfigurationRecoveryServiceImpl implements NIConfigurationRecoveryService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIConfigurationRecoveryServiceImpl(NICommunicationClient communicationClient) {
	}
}
