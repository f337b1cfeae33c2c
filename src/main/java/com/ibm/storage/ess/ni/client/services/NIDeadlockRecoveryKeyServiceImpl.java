package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;

/**
 * The deadlock recovery key service over the older communication client. The service declares no
 * operation.
 */
public class NIDeadlockRecoveryKeyServiceImpl implements NIDeadlockRecoveryKeyService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIDeadlockRecoveryKeyServiceImpl(NICommunicationClient communicationClient) {
	}
}
