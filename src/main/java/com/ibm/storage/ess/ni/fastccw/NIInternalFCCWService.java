/*
 * These are the calls a FastCCW client makes on a node, in the order NIFastCCWIOStreamClient uses
 * them: getClientToken once, send for each channel program, read repeatedly, ack for each reply,
 * setServerTimeout on a change and close at the end. Each call answers with an NIFastCCWData. A
 * read answer carries NO_DATA when no reply came and CLOSED once the stream is gone. The client
 * treats an NIIOException from any call as loss of the stream.
 */
package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The FastCCW service of a storage node: a client's stream of channel programs to the node and of
 * their replies back. The first argument of each call is the client's connection token, which the
 * client side fills in.
 */
public interface NIInternalFCCWService
{
	/**
	 * NIFastCCWIOStreamClient takes a service that is already connected, so this call must come
	 * before the client is built.
	 */
	NIFastCCWData connect(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * Unlike the stream calls, close does not declare NIIOException.
	 */
	NIFastCCWData close(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The next reply for the client, waiting a while for one.
	 */
	NIFastCCWData read(NIClientConnectionToken token) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * Gives the node a channel program to run.
	 */
	NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * Tells the node the client has the reply with this ID.
	 */
	NIFastCCWData ack(NIClientConnectionToken token, Long id) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * How long, in milliseconds, the node keeps the stream without hearing from the client.
	 */
	void setServerTimeout(NIClientConnectionToken token, long timeout) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * The client keeps this string as its ID for timeouts and log lines.
	 */
	String getClientToken() throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIIOException;
}
