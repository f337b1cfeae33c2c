/*
 * send takes the next ID and records a deadline in outstanding before calling the service. read
 * throws a timeout for the first expired deadline and then polls the service. It loops on NO_DATA
 * while programs are outstanding, acks each real reply, and returns that reply only if its request
 * is still awaited. An I/O failure or a CLOSED answer calls lost, after which send and read throw
 * NIIOException. Service calls run outside this object's lock, which guards all the fields.
 */
package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NICommandTimeoutOracle;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NITimeoutConstants;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NICommandTimeoutWatcher;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client end of a FastCCW stream, connected to one server of a storage image. Its calls go
 * through service, whose commands carry the client's connection token. Each channel program sent
 * is awaited until its reply is read or the stream timeout passes; then it is cancelled.
 */
public class NIFastCCWIOStreamClient implements NIFastCCWIOStream
{
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamClient.class);

	private final NIInternalFCCWService service;
	private final String clientId;
	private boolean connected = true;
	/** True once a timeout was set for this client's device; the overall timeout no longer applies. */
	private boolean ownTimeout = false;
	/** Milliseconds a channel program waits for its reply, and the server for the client. */
	private long timeout = NITimeoutConstants.FASTCCW_TIMEOUT;
	/**
	 * Starts at 1 and is taken under the lock, so sends get distinct IDs and none equals the 0
	 * that answers without a reply carry.
	 */
	private long nextID = 1;
	/** The deadlines of the channel programs awaiting their replies, by ID, oldest first. */
	private final Map<Long, Long> outstanding = new LinkedHashMap<Long, Long>();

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
			// Example: an overall 30000 applies while ownTimeout is false; a device 10000 then
			// sets ownTimeout; a later overall 60000 returns here and 10000 stays.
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
		synchronized (this)
		{
			// Only a positive value changes the deadline length; any value, even 0 or negative, is
			// still passed on to the oracle and the server.
			if (timeout > 0)
			{
				this.timeout = timeout;
			}
		}
		NICommandTimeoutOracle.setFastCCWTimeout(clientId, timeout);
		try
		{
			service.setServerTimeout(null, timeout);
		}
		catch (NIIOException e)
		{
			// An I/O failure means the stream is gone; other server errors are only logged, so
			// setting a timeout never throws.
			lost();
		}
		catch (NIServerException e)
		{
			logger.throwable(e);
		}
	}

	@Override
	public long send(byte[] channelProgram) throws NIServerException
	{
		long id;
		synchronized (this)
		{
			checkConnected();
			id = nextID++;
			// The deadline is fixed at send time: a program sent at 1000 ms with timeout 5000
			// expires at 6000. It is stored before the send so that a reply read by another thread
			// finds it.
			outstanding.put(Long.valueOf(id), Long.valueOf(System.currentTimeMillis() + timeout));
		}
		try
		{
			service.send(null, new NIFastCCWDataImpl(0, id, channelProgram));
		}
		catch (NIServerException e)
		{
			synchronized (this)
			{
				// A program that failed to go out leaves no deadline behind, so read never times
				// it out.
				outstanding.remove(Long.valueOf(id));
			}
			if (e instanceof NIIOException)
			{
				lost();
			}
			throw e;
		}
		return id;
	}

	@Override
	public NIFastCCWData read() throws NIServerException
	{
		while (true)
		{
			synchronized (this)
			{
				checkConnected();
				long now = System.currentTimeMillis();
				// The first expired entry in send order is removed and thrown; other expired
				// entries stay for later reads, one per call.
				for (Iterator<Map.Entry<Long, Long>> i = outstanding.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry<Long, Long> program = i.next();
					if (program.getValue().longValue() <= now)
					{
						i.remove();
						logger.warning("FastCCW request " + program.getKey() + " of client " + clientId + " cancelled: no reply in " + timeout + " ms");
						throw new NITimeoutServerException(0, "No reply to FastCCW request " + program.getKey() + " within " + timeout
								+ " ms; it is cancelled");
					}
				}
			}
			NIFastCCWData data;
			try
			{
				data = service.read(null);
			}
			catch (NITimeoutServerException e)
			{
				// the read command gave up; the deadlines above tell whether to wait on
				data = new NIFastCCWDataImpl(NIFastCCWIOStreamServer.NO_DATA, 0, null);
			}
			catch (NIIOException e)
			{
				lost();
				throw e;
			}
			if (data.getReturnCode() == NIFastCCWIOStreamServer.CLOSED)
			{
				lost();
				throw new NIIOException(NIFastCCWIOStreamServer.CLOSED, "The server closed the FastCCW stream of client " + clientId);
			}
			if (data.getReturnCode() == NIFastCCWIOStreamServer.NO_DATA)
			{
				synchronized (this)
				{
					// With nothing outstanding there is nothing to wait for, so null is returned;
					// otherwise the deadlines are checked again and the read repeats.
					if (outstanding.isEmpty())
					{
						return null;
					}
				}
				continue;
			}
			try
			{
				// Every real reply is acked, even a late one, so the server stops holding it.
				service.ack(null, Long.valueOf(data.getID()));
			}
			catch (NIIOException e)
			{
				lost();
				throw e;
			}
			synchronized (this)
			{
				if (outstanding.remove(Long.valueOf(data.getID())) != null)
				{
					return data;
				}
			}
			logger.warning("FastCCW reply " + data.getID() + " of client " + clientId + " came after its request was cancelled; dropped");
		}
	}

	@Override
	public void close() throws NIServerException
	{
		synchronized (this)
		{
			// Cleared first so that a concurrent read finding NO_DATA returns null instead of
			// waiting.
			outstanding.clear();
		}
		try
		{
			service.close(null);
		}
		finally
		{
			// Runs even if the close command throws, so the client always ends disconnected.
			lost();
		}
	}

	private void checkConnected() throws NIIOException
	{
		if (!connected)
		{
			throw new NIIOException(NIFastCCWIOStreamServer.CLOSED, "FastCCW stream of client " + clientId + " is closed");
		}
	}

	/**
	 * The stream is gone at the server: the client stops and no longer gets timeouts.
	 */
	private void lost()
	{
		synchronized (this)
		{
			// Only the first caller gets past this check, so the logging and unregistering happen
			// once.
			if (!connected)
			{
				return;
			}
			connected = false;
		}
		logger.debug_general("FastCCW stream of client " + clientId + " closed");
		NICommandTimeoutWatcher.getNICommandTimeoutWatcher().unregisterClient(clientId);
	}
}
