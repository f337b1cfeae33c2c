/*
 * All state is guarded by this object's lock and is changed from two sides: the client's commands
 * and the FastCCW server's reply. At most one read escrow is held, and it is answered by a reply,
 * by the read timer with NO_DATA, or by close with CLOSED. A reply that has been handed out stays
 * in unacked until it is acked. Every client command calls heard, which restarts the idle timer;
 * when that timer expires, it asks the agent to close the stream.
 */
package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIInternalFastCCWAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NITimeoutConstants;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The node's end of one client's FastCCW stream. The channel programs the client sends go to the
 * FastCCW server; their replies wait here until the client reads them and are kept until it acks
 * them. A read finding no reply waits for one up to a sixth of the stream timeout (the client's
 * read command gives up after a third) and then answers {@link #NO_DATA}. A client not heard from
 * for the whole stream timeout is closed.
 */
public class NIFastCCWIOStreamServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamServer.class);

	/** The return code of a read answered without a reply. */
	public static final int NO_DATA = 1;
	/** The return code of a read answered because the stream was closed. */
	public static final int CLOSED = 2;
	/** The client's default, until it sets its own. */
	private static final long DEFAULT_TIMEOUT = NITimeoutConstants.FASTCCW_TIMEOUT;
	/**
	 * A single daemon thread shared by all streams runs every read task and idle task, one at a
	 * time.
	 */
	private static final Timer timer = new Timer("NIFastCCWIOStreamServer timeouts", true);

	private final NIInternalFastCCWAgent agent;
	private final NIClientConnectionToken token;
	/**
	 * Null until setServer is called; until then, each program is answered at once with CLOSED.
	 */
	private NIFastCCWServer server = null;
	private final LinkedList<NIFastCCWData> replies = new LinkedList<NIFastCCWData>();
	private final Map<Long, NIFastCCWData> unacked = new LinkedHashMap<Long, NIFastCCWData>();
	private NIEscrow reader = null;
	private TimerTask readerTimeout = null;
	private TimerTask idleTimeout = null;
	private long timeout = DEFAULT_TIMEOUT;
	private boolean closed = false;

	public NIFastCCWIOStreamServer(NIInternalFastCCWAgent agent, NIClientConnectionToken token)
	{
		this.agent = agent;
		this.token = token;
		heard();
	}

	/**
	 * Called by the FastCCW server that accepted the stream.
	 */
	public synchronized void setServer(NIFastCCWServer server)
	{
		this.server = server;
	}

	/**
	 * The client asks for its next reply, to be deposited in escrow.
	 */
	public synchronized void readRequested(NIEscrow escrow)
	{
		heard();
		if (closed)
		{
			escrow.deposit(new NIFastCCWDataImpl(CLOSED, 0, null));
			return;
		}
		if (reader != null)
		{
			// A second read displaces the first, which gets NO_DATA, so only one escrow is ever
			// held.
			answerReader(new NIFastCCWDataImpl(NO_DATA, 0, null));
		}
		reader = escrow;
		if (!replies.isEmpty())
		{
			answerReader(replies.removeFirst());
			return;
		}
		readerTimeout = new TimerTask()
		{
			@Override
			public void run()
			{
				synchronized (NIFastCCWIOStreamServer.this)
				{
					// A task can still run after it was cancelled or replaced by a newer read's
					// task; the identity check keeps it from answering another reader.
					if (reader != null && readerTimeout == this)
					{
						answerReader(new NIFastCCWDataImpl(NO_DATA, 0, null));
					}
				}
			}
		};
		// Example: timeout 60000 gives a 10000 ms wait; max keeps the wait at least 1 ms when the
		// timeout is under 6.
		timer.schedule(readerTimeout, Math.max(1L, timeout / 6));
	}

	/**
	 * The client sends a channel program; it runs on the FastCCW server.
	 */
	public void deliverData(NIFastCCWData data)
	{
		NIFastCCWServer runner;
		synchronized (this)
		{
			heard();
			// execute is called after the lock is released, so the FastCCW server runs without
			// holding this stream.
			runner = closed ? null : server;
		}
		if (runner == null)
		{
			reply(new NIFastCCWDataImpl(CLOSED, data.getID(), null));
			return;
		}
		runner.execute(this, data);
	}

	/**
	 * A reply for the client: handed to a waiting read, or kept for the next one.
	 */
	public synchronized void reply(NIFastCCWData data)
	{
		// After close every reply is dropped.
		if (closed)
		{
			return;
		}
		if (reader != null)
		{
			answerReader(data);
		}
		else
		{
			replies.addLast(data);
		}
	}

	public synchronized void ack(Long id)
	{
		heard();
		if (unacked.remove(id) == null)
		{
			// An ack of an unknown ID, such as a repeated ack, is only logged.
			logger.warning("FastCCW client " + token + " acked unknown reply " + id);
		}
	}

	public synchronized void setFastCCWIOStreamTimeout(long timeout)
	{
		// Zero or a negative value restores the default; heard restarts the idle timer with the
		// new length, while a read already waiting keeps its old delay.
		this.timeout = (timeout > 0) ? timeout : DEFAULT_TIMEOUT;
		heard();
	}

	/**
	 * Closes the stream; a waiting read gets {@link #CLOSED}.
	 */
	public void closeFromAgent()
	{
		NIFastCCWServer runner;
		synchronized (this)
		{
			// Only the first close answers the reader, clears the stored replies and notifies the
			// FastCCW server.
			if (closed)
			{
				return;
			}
			closed = true;
			if (reader != null)
			{
				answerReader(new NIFastCCWDataImpl(CLOSED, 0, null));
			}
			if (idleTimeout != null)
			{
				idleTimeout.cancel();
			}
			replies.clear();
			unacked.clear();
			runner = server;
		}
		if (runner != null)
		{
			runner.closed(this);
		}
	}

	/**
	 * Needs the lock held and reader set. It cancels the read timer, tracks real replies as
	 * unacked, deposits the answer and frees the reader slot.
	 */
	private void answerReader(NIFastCCWData data)
	{
		if (readerTimeout != null)
		{
			readerTimeout.cancel();
			readerTimeout = null;
		}
		if (data.getReturnCode() != NO_DATA && data.getReturnCode() != CLOSED)
		{
			unacked.put(Long.valueOf(data.getID()), data);
		}
		reader.deposit(data);
		reader = null;
	}

	/**
	 * The client was heard from: the idle timeout starts again.
	 */
	private synchronized void heard()
	{
		if (idleTimeout != null)
		{
			idleTimeout.cancel();
		}
		// The old task is cancelled before this check, so no idle task remains after close.
		if (closed)
		{
			return;
		}
		idleTimeout = new TimerTask()
		{
			@Override
			public void run()
			{
				logger.warning("FastCCW client " + token + " silent for " + timeout + " ms, closing its stream");
				// Runs on the timer thread without this stream's lock; the closing itself is left
				// to the agent.
				agent.closeFromServer(token, NIFastCCWIOStreamServer.this);
			}
		};
		timer.schedule(idleTimeout, timeout);
	}
}
