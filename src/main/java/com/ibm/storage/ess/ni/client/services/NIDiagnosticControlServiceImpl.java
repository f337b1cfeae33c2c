package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;

/**
 * The diagnostic control service over the older communication client. The service declares no
 * operation.
 */
public class NIDiagnosticControlServiceImpl implements NIDiagnosticControlService {

	/**
	 * The client is not kept: there is no operation to send a request.
	 */
	public NIDiagnosticControlServiceImpl(NICommunicationClient communicationClient) {
	}
}
