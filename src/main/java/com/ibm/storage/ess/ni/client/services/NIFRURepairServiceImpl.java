/*
 * prepareFRUForService is the only operation, and it always ends with NIUnsupportedException; the
 * constructor drops its client, so an instance holds no state.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.services.NIFRURepairService;

/**
 * The FRU repair service over the older communication client. The storage servers it reaches do
 * not offer it, so every operation throws NIUnsupportedException without a request to the server.
 */
public class NIFRURepairServiceImpl implements NIFRURepairService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NIFRURepairServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * The FRU ID is never read, so a null ID meets the same exception, and no NIConfigResult array
	 * is returned, not even an empty one.
	 */
	@Override
	public NIConfigResult[] prepareFRUForService(NIFRUID fruID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The message names the ESS model, not the FRU or the operation.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
