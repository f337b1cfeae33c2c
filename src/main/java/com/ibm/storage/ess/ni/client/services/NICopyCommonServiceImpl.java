package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NICopyCommonService;

/**
 * The common copy services service over the older communication client. The service declares no
 * operation.
 */
public class NICopyCommonServiceImpl implements NICopyCommonService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NICopyCommonServiceImpl(NICommunicationClient communicationClient) {
	}
}
