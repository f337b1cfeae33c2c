/*
 * Gathers events from two sources into one bounded queue: agents in this process calling
 * getForwarder().forwardEvent, and storage servers writing to the event manager channel, read by a
 * receiver thread that each constructor starts. One daemon delivery thread, started when the class
 * loads, takes the events off in order. It hands each to every registered forwarder, then sends
 * the SNMP traps the event carries. All state is static, so instances share the queue, the
 * forwarders and the domain service. Traps reach a manager only after setDomainService has been
 * called.
 */
package com.ibm.storage.ess.ni.eventManager.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairEventImpl;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIProcessChannelTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HMC's event server. Agents hand their events to getForwarder(), the storage servers send
 * theirs to the event manager channel; a delivery thread passes
 * each one, in order, to every forwarder registered with addForwarder (the client connection
 * server, which sends it to the clients listening for its types), and sends the SNMP traps the
 * event carries to the managers named in the storage plex. There is one per process.
 */
public class NIEventServerImpl implements NIEventServer
{
	private static final Logger logger = NILoggerFactory.getLogger(NIEventServerImpl.class);

	/**
	 * Shared by both producers. When it is full the oldest events are dropped, so events can be
	 * lost if delivery falls behind.
	 */
	private static final NIEventQueue eventQueue = new NIEventQueue("EVENTSERVERQ");

	/**
	 * Copy-on-write lets addForwarder run while the delivery thread reads the list without a lock.
	 */
	private static final List forwarders = new CopyOnWriteArrayList();

	// gives the SNMP managers; null until the HMC command agent sets it
	private static volatile NIDomainService domainService = null;

	private static final NIEventForwarder forwarder = new NIEventForwarder()
	{
		public void forwardEvent(NIEventImpl event)
		{
			// Null events stop here, so the delivery thread never dequeues one. Delivery itself
			// runs on the delivery thread, not the caller's.
			if (event != null)
			{
				eventQueue.enqueue(event);
			}
		}
	};

	/**
	 * Runs once, when the class loads, so a single delivery thread serves every instance.
	 */
	static
	{
		Thread delivery = new Thread("NIEventServerDelivery")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						deliver((NIEventImpl) eventQueue.dequeue());
					}
					catch (InterruptedException e)
					{
						// An interrupt ends delivery for good; events still queued or added later
						// are never delivered.
						return;
					}
				}
			}
		};
		// Daemon, so this endless loop does not keep the JVM alive.
		delivery.setDaemon(true);
		delivery.start();
	}

	/**
	 * Starts taking the events the storage servers send to this HMC's event manager channel.
	 */
	public NIEventServerImpl()
	{
		// Reuses the channel already in the process table if there is one; otherwise it creates
		// one.
		NIMessageRouterChannel channel = NIProcessChannelTable.getProcessChannelTable().get(NIESSNIConstants.EVENT_MANAGER_CHANNEL_ID);
		try
		{
			if (channel == null)
			{
				channel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(NIESSNIConstants.EVENT_MANAGER_CHANNEL_ID);
			}
		}
		catch (NIMessageRouterException e)
		{
			logger.throwable(e);
			// Without a channel no receiver starts, but events given to getForwarder are still
			// delivered.
			return;
		}
		final NIMessageRouterInputStream input = channel.getNIMessageRouterInputStream();
		Thread receiver = new Thread("NIEventServerReceiver")
		{
			public void run()
			{
				input.acceptMessage();
				while (true)
				{
					try
					{
						// Each message read goes onto the queue through the same forwarder the
						// agents use, so a null object is dropped there.
						forwarder.forwardEvent((NIEventImpl) input.readObject());
					}
					catch (InterruptedException e)
					{
						return;
					}
					catch (NIMessageRouterException e)
					{
						// the channel is closed: every later read fails the same way
						logger.throwable(e);
						return;
					}
					catch (Exception e)
					{
						// Other failures, such as a message that is not an NIEventImpl, are logged
						// and the loop reads the next message.
						logger.throwable(e);
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	/**
	 * The forwarder every agent gives its events to; the events are delivered on another thread.
	 */
	public static NIEventForwarder getForwarder()
	{
		return forwarder;
	}

	/**
	 * Registers a forwarder that gets every event from now on (the client connection server
	 * registers itself here).
	 */
	public static void addForwarder(NIEventForwarder target)
	{
		// Null and an already registered target are ignored, so no target is called twice for one
		// event.
		if (target != null && !forwarders.contains(target))
		{
			forwarders.add(target);
		}
	}

	/**
	 * The domain service the storage plex, and so the SNMP managers, are read from.
	 */
	public void setDomainService(NIDomainService dsa)
	{
		// The field is volatile, so the delivery thread sees the new service the next time it
		// sends traps.
		domainService = dsa;
	}

	private static void deliver(NIEventImpl event)
	{
		logger.debug_general("Delivering event " + event.getClass().getName() + " " + event.getID()
				+ " to " + forwarders.size() + " forwarders");
		// size() is read again on every pass, so a forwarder added during the loop is still
		// reached.
		for (int i = 0; i < forwarders.size(); i++)
		{
			try
			{
				((NIEventForwarder) forwarders.get(i)).forwardEvent(event);
			}
			catch (RuntimeException e)
			{
				logger.error("Event forwarder failed on event " + event.getID());
				logger.throwable(e);
			}
		}
		// Only these two event types carry traps. They are sent after every forwarder has the
		// event, on the delivery thread, so a slow SNMP send holds up later events.
		if (event instanceof NIExtentPoolChangedEventImpl)
		{
			sendTraps(((NIExtentPoolChangedEventImpl) event).getSnmpTraps());
		}
		else if (event instanceof NIPPRCPairEventImpl)
		{
			sendTraps(((NIPPRCPairEventImpl) event).getSnmpTraps());
		}
	}

	private static void sendTraps(List traps)
	{
		// Returns before looking up managers, so events without traps cause no storage plex query.
		if (traps == null || traps.isEmpty())
		{
			return;
		}
		// Looked up again for each event, so a change of managers applies from the next event on.
		String[] managers = getSnmpManagers();
		if (managers == null || managers.length == 0)
		{
			logger.debug_general("No SNMP manager configured, " + traps.size() + " traps not sent");
			return;
		}
		for (int i = 0; i < traps.size(); i++)
		{
			((NISnmpTrap) traps.get(i)).send(managers);
		}
	}

	private static String[] getSnmpManagers()
	{
		// Read once into a local, so a concurrent setDomainService cannot change it between the
		// null check and the call.
		NIDomainService dsa = domainService;
		if (dsa == null)
		{
			return null;
		}
		try
		{
			NIConfigQueryResult result = dsa.getStoragePlex();
			// Only the first storage plex in the result is used. A failed or empty query gives
			// null, and sendTraps then sends nothing.
			if (result != null && result.isSuccessful() && result.getResourceList() != null
					&& result.getResourceList().size() > 0)
			{
				return ((NIStoragePlex) result.getResourceList().get(0)).getSNMPAddresses();
			}
		}
		catch (Exception e)
		{
			// Any failure of the query is logged and treated as having no managers.
			logger.throwable(e);
		}
		return null;
	}
}
