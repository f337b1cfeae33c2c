package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NICommandTimeoutOracle;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NICommandTimeoutWatcher;

/**
 * The client end of a FastCCW stream, connected to one server of a storage image. Its calls go
 * through service, whose commands carry the client's connection token.
 */
public class NIFastCCWIOStreamClient implements NIFastCCWIOStream
{
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamClient.class);

	private final NIInternalFCCWService service;
	private final String clientId;
	private boolean connected = true;
	/** True once a timeout was set for this client's device; the overall timeout no longer applies. */
	private boolean ownTimeout = false;

	/**
	 * @param service the FastCCW service of the server, already connected
	 * @param queueSize how many replies the client asked to hold; this stream keeps none itself
	 */
	public NIFastCCWIOStreamClient(NIInternalFCCWService service, int queueSize) throws NIServerException
	{
		this.service = service;
		this.clientId = service.getClientToken();
	}

	public String getClientId()
	{
		return clientId;
	}

	public synchronized boolean isConnected()
	{
		return connected;
	}

	/**
	 * Sets the timeout of this client, in milliseconds, for its commands and at the server.
	 */
	public void setFastCCWIOStreamTimeout(long timeout)
	{
		synchronized (this)
		{
			ownTimeout = true;
		}
		applyTimeout(timeout);
	}

	/**
	 * Sets the timeout of this client; an overall timeout does not replace one set for the
	 * client's device.
	 */
	public void setFastCCWIOStreamTimeout(long timeout, boolean overall)
	{
		synchronized (this)
		{
			if (overall && ownTimeout)
			{
				return;
			}
			ownTimeout = ownTimeout || !overall;
		}
		applyTimeout(timeout);
	}

	private void applyTimeout(long timeout)
	{
		NICommandTimeoutOracle.setFastCCWTimeout(clientId, timeout);
		try
		{
			service.setServerTimeout(null, timeout);
		}
		catch (NIIOException e)
		{
			logger.error("FastCCW server no longer knows client " + clientId);
			synchronized (this)
			{
				connected = false;
			}
			NICommandTimeoutWatcher.getNICommandTimeoutWatcher().unregisterClient(clientId);
		}
		catch (NIServerException e)
		{
			logger.throwable(e);
		}
	}
}
