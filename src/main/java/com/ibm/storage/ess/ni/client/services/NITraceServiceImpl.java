/*
 * Answers every trace request on storage servers reached through the older communication client by
 * refusing it at once. Each of the six operations throws NIUnsupportedException with one fixed
 * message. None of them reads its arguments or keeps state, so any argument, null included, gets
 * the same answer.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.option.NIKonaOption;
import com.ibm.storage.ess.ni.services.NITraceService;

/**
 * The trace service over the older communication client. The storage servers it reaches do not
 * offer it, so every operation throws NIUnsupportedException without a request to the server.
 */
public class NITraceServiceImpl implements NITraceService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NITraceServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * NIUnsupportedException is the only exception thrown here, so callers can catch it apart from
	 * the unavailable, server and authorization failures the signature also declares.
	 */
	@Override
	public NIConfigResult createPEPackage(NIESSID essID, NIKonaOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The message is the same in all six operations, so only the stack trace shows which
		// operation was refused.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * This overload and the next two add a state save name and then a type. None of these values
	 * is read, and each call is refused like the rest.
	 */
	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave, int type)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Both update overloads are refused the same way, whatever type is passed.
	 */
	@Override
	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option, int type)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
