/*
 * Admits streams up to a fixed limit and connects to the storage driver's CI interface on the
 * first successful admission, then runs each request synchronously through that one interface.
 * Admission and closing are synchronized on the server; execute is not, and it depends on ci
 * having been set by an earlier successful acceptConnection. A request whose CI call throws a
 * connection or option error still gets a reply, with DRIVER_FAILED.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWDataImpl;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamServer;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the channel programs of the FastCCW streams on the storage driver. A client sends request
 * messages in the layout of NIPabsByteOS; the reply message of the driver goes back to it, with
 * the ID of its request.
 */
public class NIFastCCWServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWServer.class);

	/** acceptConnection: the stream is accepted. */
	public static final int ACCEPTED = 0;
	/** acceptConnection: the server has as many streams as it takes. */
	public static final int TOO_MANY_STREAMS = 1;
	/** acceptConnection: the storage driver cannot be reached. */
	public static final int NO_DRIVER = 2;
	/** Return code of a reply: the driver failed to run the request. */
	public static final int DRIVER_FAILED = 3;

	private final int maxStreams;
	/**
	 * Counts open streams against the limit. Being a set, it does not grow when the same stream is
	 * accepted twice.
	 */
	private final Set<NIFastCCWIOStreamServer> streams = new HashSet<NIFastCCWIOStreamServer>();
	/**
	 * Kept after the first successful getInstance, so later admissions skip that call. A failure
	 * leaves it null, and the next admission tries again.
	 */
	private NICpssddInterface ci = null;

	public NIFastCCWServer(int maxStreams)
	{
		this.maxStreams = maxStreams;
	}

	/**
	 * @param userid the user scope of the client, null when it has none
	 * @return {@link #ACCEPTED} or why the stream is refused
	 */
	public synchronized int acceptConnection(NIFastCCWIOStreamServer stream, String userid)
	{
		// A limit of 0 refuses every stream.
		if (streams.size() >= maxStreams)
		{
			return TOO_MANY_STREAMS;
		}
		try
		{
			if (ci == null)
			{
				ci = NICpssddInterface.getInstance();
			}
		}
		catch (Throwable t)
		{
			logger.throwable(t);
			return NO_DRIVER;
		}
		// The stream is added only once the driver is reachable, so a NO_DRIVER refusal takes no
		// place under the limit.
		streams.add(stream);
		stream.setServer(this);
		logger.debug_general("FastCCW stream accepted for user " + userid + ", " + streams.size() + " open");
		return ACCEPTED;
	}

	/**
	 * Runs the request of data and gives its reply to the stream.
	 */
	public void execute(NIFastCCWIOStreamServer stream, NIFastCCWData data)
	{
		NICIBuffer buffer = new NICIBuffer();
		int rc = 0;
		try
		{
			NICIOptions options = new NICIOptions();
			options.setOption(NICIOptions.COMPONENT_ID, NICpssddInterface.COMPONENT_CHANNEL_PROGRAMS);
			// Waits for the driver's reply in buffer; the component option sends the request to
			// the channel program component.
			ci.niCISendSyncRequest(data.getData(), options, buffer);
		}
		catch (NICIConnectionException e)
		{
			logger.error("FastCCW request " + data.getID() + " failed, CI connection error " + e.getType());
			rc = DRIVER_FAILED;
		}
		catch (NICIOptionException e)
		{
			logger.error("FastCCW request " + data.getID() + " failed, CI option error " + e.getType());
			rc = DRIVER_FAILED;
		}
		// On failure the reply still carries whatever the buffer holds, with rc set to
		// DRIVER_FAILED.
		stream.reply(new NIFastCCWDataImpl(rc, data.getID(), buffer.getRequest()));
	}

	public synchronized void closed(NIFastCCWIOStreamServer stream)
	{
		// Frees a place under the limit; removing a stream that is not in the set does nothing.
		streams.remove(stream);
	}
}
