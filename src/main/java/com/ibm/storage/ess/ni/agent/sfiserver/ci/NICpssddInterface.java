/*
 * Sends request messages to the storage driver through NICIDriver and routes every reply into the
 * outstanding request table. The single instance starts a daemon reader thread when it is first
 * created. That thread dispatches the replies to posted requests, while synchronous sends dispatch
 * their reply on the calling thread before returning. Callers must therefore register a request in
 * the table before sending it, or its reply is dropped as not outstanding. Connection failures
 * become NIUnavailableServerException, and refused options become NIServerException.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ci;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIDriver;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * The storage node's channel-command path to its storage driver. Request messages (see
 * NIPabsByteOS) are sent asynchronously or synchronously; either way each reply message goes to
 * the outstanding request table, which hands it to the builder of its request. A reader thread
 * takes the replies to the asynchronous requests off the driver.
 */
public class NICpssddInterface
{
	private static final Logger logger = NILoggerFactory.getLogger(NICpssddInterface.class);

	/** Component of the channel interface that runs request messages. */
	public static final int COMPONENT_CHANNEL_PROGRAMS = 1;
	/** Component of the channel interface that takes the FB LUN ioctls; the command is the ioctl. */
	public static final int COMPONENT_FB_LUN = 2;

	/**
	 * Created on the first getInstance call; creating it starts the reader thread, so there is one
	 * reader per process.
	 */
	private static NICpssddInterface instance = null;

	private final NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();

	/**
	 * Synchronized so that two first callers cannot build two instances and start two readers.
	 */
	public static synchronized NICpssddInterface getInstance()
	{
		if (instance == null)
		{
			instance = new NICpssddInterface();
		}
		return instance;
	}

	private NICpssddInterface()
	{
		Thread reader = new Thread("NICpssddInterface reader")
		{
			@Override
			public void run()
			{
				// Loops for the life of the process. A failing reply is logged and the loop goes
				// on, so later replies are still read.
				while (true)
				{
					try
					{
						dispatch(NICIDriver.read());
					}
					catch (InterruptedException e)
					{
						// An interrupt is the only way the loop ends. After it, replies to posted
						// requests are no longer dispatched, and those requests end by their table
						// timeout.
						logger.warning("CPSSDD >>>> Reader interrupted, no more asynchronous replies are read");
						return;
					}
					catch (RuntimeException e)
					{
						logger.throwable(e);
					}
				}
			}
		};
		// Daemon, so the endless reader does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Sends a request message; its replies arrive later through the reader thread.
	 */
	public void sendRequest(byte[] request) throws NIServerException
	{
		try
		{
			// Only posts the message. A connection failure surfaces here, while the reply arrives
			// later on the reader thread.
			NICIDriver.post(request);
		}
		catch (NICIConnectionException e)
		{
			throw unavailable(e);
		}
	}

	/**
	 * Sends a request message and waits for its reply, which is read before this returns.
	 */
	public void sendSyncRequest(byte[] request) throws NIServerException
	{
		// Uses the channel-program component with command 0; the reply is dispatched before this
		// returns.
		send(request, COMPONENT_CHANNEL_PROGRAMS, 0);
	}

	/**
	 * Runs an FB LUN HARD ioctl and reads its reply before returning.
	 *
	 * @param ioctl 2 to apply the HARD extents, 3 to query them
	 */
	public void sendSyncRequest(int ioctl, NIFbIoctlLunHard lunHard) throws NIServerException
	{
		send(lunHard.toByteArray(), COMPONENT_FB_LUN, ioctl);
	}

	/**
	 * Passes a request to a component behind the driver and leaves its reply in buffer.
	 *
	 * @return the tag the driver gave the request
	 */
	public int niCISendSyncRequest(byte[] request, NICIOptions options, NICIBuffer buffer)
			throws NICIConnectionException, NICIOptionException
	{
		// Unlike send, the reply stays in buffer and is not handed to the outstanding request
		// table, and driver exceptions reach the caller unchanged.
		return NICIDriver.send(request, options, buffer);
	}

	private void send(byte[] request, int component, int command) throws NIServerException
	{
		NICIBuffer buffer = new NICIBuffer();
		try
		{
			NICIOptions options = new NICIOptions();
			// The component selects which part of the driver runs the request, and the command is
			// passed to it, for example the ioctl number for COMPONENT_FB_LUN.
			options.setOption(NICIOptions.COMPONENT_ID, component);
			options.setOption(NICIOptions.COMMAND_ID, command);
			NICIDriver.send(request, options, buffer);
		}
		catch (NICIConnectionException e)
		{
			throw unavailable(e);
		}
		catch (NICIOptionException e)
		{
			logger.throwable(e);
			throw new NIServerException(2, "Storage driver refused the request: " + e.getMessage());
		}
		// Dispatching on the caller's thread means the builder has read the reply by the time the
		// sync methods return.
		dispatch(buffer.getRequest());
	}

	private void dispatch(byte[] reply)
	{
		// A reply shorter than the header has no tag ID to look up, so it is logged and dropped
		// rather than read past its end.
		if (reply.length < NIResponseData.HEADER_LENGTH)
		{
			logger.error("CPSSDD >>>> Reply of " + reply.length + " bytes ignored");
			return;
		}
		ort.processResponse(new NIResponseData(reply));
	}

	/**
	 * Logs the driver's error type and returns the exception, leaving the caller to throw it.
	 */
	private static NIUnavailableServerException unavailable(NICIConnectionException e)
	{
		logger.error("CPSSDD >>>> CI connection exception.  Error code: " + e.getType());
		logger.throwable(e);
		return new NIUnavailableServerException(2, "Storage driver not available: " + e.getMessage());
	}
}
