/*
 * eventReceived only queues each event, and one daemon thread, started by the first
 * addEventListener, takes the events in arrival order and calls the matching listeners one at a
 * time. Both sides share the listener map under the instance lock, and that lock is never held
 * while a listener runs.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventTypeMap;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client's event service: the connection hands it each event the server pushes, and a thread
 * of its own hands the event to every listener that listens for one of its types. The types of a
 * listener are those NIEventTypeMap gives for the listener interfaces its class implements: an
 * event is of such a type when it is an instance of the type's event class.
 */
public class NIEventServiceImpl implements NIEventService {
	private static final Logger logger = NILoggerFactory.getLogger(NIEventServiceImpl.class);

	/** Each listener with the event classes it listens for, in the order added. */
	private final Map listeners = new LinkedHashMap();

	/**
	 * Unbounded, so offer never fails and never blocks the thread that reports the event.
	 */
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();

	/**
	 * Set once under the lock and never cleared, so at most one delivery thread is ever started.
	 */
	private Thread delivery = null;

	public synchronized void addEventListener(NIEventListener listener) throws NIUnsupportedException {
		List types = new ArrayList();
		// Walks up to Object and uses only the interfaces each class names itself: for B extends A
		// implements Y, with A implements X, the types are Y's event class, then X's.
		for (Class c = listener.getClass(); c != null; c = c.getSuperclass()) {
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (NIEventListener.class.isAssignableFrom(interfaces[i])) {
					types.add(NIEventTypeMap.EVENT_TYPE_MAP.getEvent(interfaces[i]).getClass());
				}
			}
		}
		// Adding a listener again replaces its types but keeps its first place in the order, so it
		// is still called once per event.
		listeners.put(listener, types.toArray(new Class[types.size()]));
		if (delivery == null) {
			delivery = new Thread("NIEventServiceDelivery") {
				public void run() {
					while (true) {
						try {
							deliver((NIEvent) events.take());
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			delivery.setDaemon(true);
			delivery.start();
		}
	}

	public void eventReceived(NIEvent event) {
		logger.debug_general("Event received from the server: " + event.getClass().getSimpleName());
		synchronized (this) {
			// Events that arrive before any listener is added are dropped, not kept for later
			// listeners.
			if (listeners.isEmpty()) {
				return;
			}
		}
		events.offer(event);
	}

	private void deliver(NIEvent event) {
		Object[] entries;
		synchronized (this) {
			// Copied under the lock so that handlers run without it and may add listeners; a
			// listener added this way sees only later events.
			entries = listeners.entrySet().toArray();
		}
		for (int i = 0; i < entries.length; i++) {
			Map.Entry entry = (Map.Entry) entries[i];
			Class[] types = (Class[]) entry.getValue();
			for (int j = 0; j < types.length; j++) {
				if (types[j].isInstance(event)) {
					try {
						((NIEventListener) entry.getKey()).handleEvent(event);
					} catch (RuntimeException e) {
						// Logged so that one failing listener neither skips the rest nor stops the
						// delivery thread.
						logger.error("Event listener " + entry.getKey() + " failed on " + event.getClass().getSimpleName());
						logger.throwable(e);
					}
					// A listener that matches several of its types still gets each event only
					// once.
					break;
				}
			}
		}
	}
}
