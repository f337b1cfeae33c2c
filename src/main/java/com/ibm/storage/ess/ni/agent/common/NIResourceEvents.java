/*
 * Turns configuration changes into resource events by comparing resource manager rows before and
 * after a change. A caller first passes the class and converter to before(), which registers them
 * in watched and reads a snapshot of every watched class. After the change, raise() reads a second
 * snapshot and compares the two per class and converter, keyed by resource ID. Each resulting
 * event goes synchronously to the local system event monitor and onto a queue. A single daemon
 * thread drains that queue, routing each event to the first event manager that accepts it.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupDeletedEventImpl;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The events of the resources the configuration agents change. Every change an agent makes through
 * NIConfigServiceAgent passes here: the rows of each resource class the agents have changed are
 * read before and after it, and each resource that appeared, went or changed raises its created,
 * deleted or changed event. An event goes to this server's system event monitor and to the event
 * manager of an HMC (on a storage server HMC1, else HMC2; on the HMC its own), which hands it to
 * the clients.
 */
public class NIResourceEvents implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NIResourceEvents.class);

	/** The classes changed so far, each with the converters used (one of each kind). */
	private static final Map watched = new LinkedHashMap();

	/** Changes run one at a time, so that each one's events are its own. */
	static final Object CHANGE_LOCK = new Object();

	/**
	 * Holds events waiting for the sender thread; send() adds to it and only that thread takes
	 * from it.
	 */
	private static final NIEventQueue outgoing = new NIEventQueue("RESOURCEEVENTQ");

	/**
	 * Started lazily by the first event sent and never replaced, so at most one sender thread
	 * exists; it is read and set only inside the synchronized send().
	 */
	private static Thread sender = null;

	private NIResourceEvents() {
	}

	/**
	 * Notes the class and converter of a change about to be made.
	 *
	 * @return the rows of the classes changed so far, to give raise() after the change
	 */
	static Map before(String className, NIResourceConverter converter) {
		// Classes are keyed by name and kept in insertion order, so snapshots read them in the
		// order they were first changed; entries are only ever added, never removed.
		List converters = (List) watched.get(className);
		if (converters == null) {
			converters = new ArrayList();
			watched.put(className, converters);
		}
		boolean known = false;
		// Converters are matched by class, not by instance, so passing a fresh converter of a
		// known kind on each call does not grow the list; the loop keeps going after a match since
		// |= only accumulates.
		for (int i = 0; i < converters.size(); i++) {
			known |= converters.get(i).getClass() == converter.getClass();
		}
		if (!known) {
			converters.add(converter);
		}
		// The snapshot is read after registering, so it already includes this class and raise()
		// has before rows to compare against.
		return snapshot();
	}

	/**
	 * Raises the events of what changed since the rows were read.
	 */
	static void raise(Map before) {
		Map after = snapshot();
		// Walks the after snapshot, so a class whose query fails now is absent here and none of
		// its resources is reported deleted.
		for (Iterator it = after.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Map was = (Map) before.get(key);
			Map is = (Map) after.get(key);
			// A key missing from the before snapshot, for instance because that class's query
			// failed then, raises no events, so its resources are not all reported as created.
			if (was == null) {
				continue;
			}
			for (Iterator ids = is.keySet().iterator(); ids.hasNext();) {
				Object id = ids.next();
				Object[] now = (Object[]) is.get(id);
				Object[] then = (Object[]) was.get(id);
				if (then == null) {
					send(created((NIResource) now[0]));
				} else if (!then[1].equals(now[1])) {
					send(changed((NIResource) then[0], (NIResource) now[0]));
				}
			}
			// A second pass over the before rows finds IDs gone from the after rows; within each
			// class, created and changed events are raised before deleted ones.
			for (Iterator ids = was.keySet().iterator(); ids.hasNext();) {
				Object id = ids.next();
				if (!is.containsKey(id)) {
					send(deleted((NIResource) ((Object[]) was.get(id))[0]));
				}
			}
		}
	}

	/**
	 * @return for each class and converter, the resource ID of each row with the resource and the
	 *         row's text
	 */
	private static Map snapshot() {
		// Each key joins the class name and the converter's class name with a space, so one class
		// read by two converters yields two independent row maps that raise() compares separately.
		Map all = new LinkedHashMap();
		for (Iterator it = watched.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String className = (String) entry.getKey();
			McQueryRsp[] rsp;
			try {
				// One query per class reads all rows and attributes, with no select string and no
				// attribute list, and its rows are shared by all converters of that class.
				rsp = McApi.queryPSelect_BP(NIMcSessionManager.getSession(NIMcSessionManager.domainSession), className, null, null);
			} catch (CuException e) {
				logger.warning("Resources of " + className + " not read: " + e.getErrorMessage());
				// A class that cannot be read is left out of this snapshot altogether rather than
				// recorded as empty, which would otherwise look like every resource being deleted.
				continue;
			}
			List converters = (List) entry.getValue();
			for (int c = 0; c < converters.size(); c++) {
				Map rows = new LinkedHashMap();
				for (int i = 0; i < rsp.length; i++) {
					if (rsp[i].hasError()) {
						continue;
					}
					try {
						NIResource resource = ((NIResourceConverter) converters.get(c)).toResource(rsp[i].getAttributes());
						// Rows a converter maps to null, or to a resource without an ID, are
						// dropped; a later row with the same ID replaces an earlier one.
						if (resource != null && resource.getID() != null) {
							rows.put(resource.getID(), new Object[] { resource, text(rsp[i].getAttributes()) });
						}
					} catch (Exception e) {
						// a row of another kind of resource in the same class
					}
				}
				all.put(className + " " + converters.get(c).getClass().getName(), rows);
			}
		}
		return all;
	}

	/**
	 * Builds a row's comparison text as name=value; pairs. For example, attributes size 10 and
	 * ports [1,2] give size=10;ports=[1,2,]; with the trailing separators included.
	 */
	private static String text(McAttribute[] attrs) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; attrs != null && i < attrs.length; i++) {
			text.append(attrs[i].getName()).append('=');
			text(text, attrs[i].getValue());
			text.append(';');
		}
		return text.toString();
	}

	private static void text(StringBuffer text, CtDataType value) {
		// Arrays and structured data are both flattened into bracketed lists, recursing into
		// nested values; anything else is converted with NIfromMcConverter.toString.
		CtDataType[] parts = (value instanceof CtArray) ? ((CtArray) value).getData()
				: (value instanceof CtStructuredData) ? ((CtStructuredData) value).getData() : null;
		if (parts == null) {
			text.append(NIfromMcConverter.toString(value));
			return;
		}
		text.append('[');
		for (int i = 0; i < parts.length; i++) {
			text(text, parts[i]);
			text.append(',');
		}
		text.append(']');
	}

	/**
	 * Picks the event by the first matching resource type, so the order matters if one type
	 * extends another; other resources give null, which send() ignores.
	 */
	private static NIEventImpl created(NIResource r) {
		if (r instanceof NIVolume) {
			return new NIVolumeCreatedEventImpl((NIVolume) r);
		} else if (r instanceof NIExtentPool) {
			return new NIExtentPoolCreatedEventImpl((NIExtentPool) r);
		} else if (r instanceof NIRank) {
			return new NIRankCreatedEventImpl((NIRank) r);
		} else if (r instanceof NIArray) {
			return new NIArrayCreatedEventImpl((NIArray) r);
		} else if (r instanceof NILSS) {
			return new NILSSCreatedEventImpl((NILSS) r);
		} else if (r instanceof NIVolumeGroup) {
			return new NIVolumeGroupCreatedEventImpl((NIVolumeGroup) r);
		} else if (r instanceof NIAuxVolume) {
			return new NIAuxVolumeCreatedEventImpl((NIAuxVolume) r);
		} else if (r instanceof NISCSIHost) {
			return new NISCSIHostCreatedEventImpl((NISCSIHost) r);
		} else if (r instanceof NISCSIHostPort) {
			return new NISCSIHostPortCreatedEventImpl((NISCSIHostPort) r);
		} else if (r instanceof NISCSIHostCluster) {
			return new NISCSIHostClusterCreatedEventImpl((NISCSIHostCluster) r);
		}
		return null;
	}

	/**
	 * Uses the same type order as created(); an ESS going away, or any unlisted type, gives null
	 * and so no event.
	 */
	private static NIEventImpl deleted(NIResource r) {
		if (r instanceof NIVolume) {
			return new NIVolumeDeletedEventImpl((NIVolume) r);
		} else if (r instanceof NIExtentPool) {
			return new NIExtentPoolDeletedEventImpl((NIExtentPool) r);
		} else if (r instanceof NIRank) {
			return new NIRankDeletedEventImpl((NIRank) r);
		} else if (r instanceof NIArray) {
			return new NIArrayDeletedEventImpl((NIArray) r);
		} else if (r instanceof NILSS) {
			return new NILSSDeletedEventImpl((NILSS) r);
		} else if (r instanceof NIVolumeGroup) {
			return new NIVolumeGroupDeletedEventImpl((NIVolumeGroup) r);
		} else if (r instanceof NIAuxVolume) {
			return new NIAuxVolumeDeletedEventImpl((NIAuxVolume) r);
		} else if (r instanceof NISCSIHost) {
			return new NISCSIHostDeletedEventImpl((NISCSIHost) r);
		} else if (r instanceof NISCSIHostPort) {
			return new NISCSIHostPortDeletedEventImpl((NISCSIHostPort) r);
		} else if (r instanceof NISCSIHostCluster) {
			return new NISCSIHostClusterDeletedEventImpl((NISCSIHostCluster) r);
		}
		return null;
	}

	/**
	 * Dispatches on the new resource's type and, unlike created() and deleted(), also covers an
	 * ESS, so an ESS only ever raises changed events.
	 */
	private static NIEventImpl changed(NIResource was, NIResource is) {
		if (is instanceof NIVolume) {
			return new NIVolumeChangedEventImpl((NIVolume) was, (NIVolume) is);
		} else if (is instanceof NIExtentPool) {
			return new NIExtentPoolChangedEventImpl((NIExtentPool) was, (NIExtentPool) is);
		} else if (is instanceof NIRank) {
			return new NIRankChangedEventImpl((NIRank) was, (NIRank) is);
		} else if (is instanceof NIArray) {
			return new NIArrayChangedEventImpl((NIArray) was, (NIArray) is);
		} else if (is instanceof NILSS) {
			return new NILSSChangedEventImpl((NILSS) was, (NILSS) is);
		} else if (is instanceof NIVolumeGroup) {
			return new NIVolumeGroupChangedEventImpl((NIVolumeGroup) was, (NIVolumeGroup) is);
		} else if (is instanceof NIAuxVolume) {
			return new NIAuxVolumeChangedEventImpl((NIAuxVolume) was, (NIAuxVolume) is);
		} else if (is instanceof NISCSIHost) {
			return new NISCSIHostChangedEventImpl((NISCSIHost) is, (NISCSIHost) was);
		} else if (is instanceof NISCSIHostPort) {
			return new NISCSIHostPortChangedEventImpl((NISCSIHostPort) was, (NISCSIHostPort) is);
		} else if (is instanceof NISCSIHostCluster) {
			return new NISCSIHostClusterChangedEventImpl((NISCSIHostCluster) was, (NISCSIHostCluster) is);
		} else if (is instanceof NIESS) {
			return new NIESSChangedEventImpl((NIESS) was, (NIESS) is);
		}
		return null;
	}

	/**
	 * Hands the event to the system event monitor, and to the sender thread for the HMC.
	 */
	private static synchronized void send(NIEventImpl event) {
		// raise() may hand over null from the factories above for unhandled types; such events are
		// dropped here.
		if (event == null) {
			return;
		}
		logger.debug_general("Raising " + event.getClass().getSimpleName() + " " + event.getID());
		// The local monitor gets the event on the calling thread, before and independently of the
		// HMC delivery.
		NISystemEventAgent.getSystemEventAgent().getEventMonitor().processEvent(event);
		outgoing.enqueue(event);
		if (sender == null) {
			// The loop runs until the thread is interrupted. A runtime failure while forwarding
			// one event is logged and the next event is taken, so one bad event does not stop
			// delivery.
			sender = new Thread("NIResourceEventSender") {
				public void run() {
					while (true) {
						try {
							forward((NIEventImpl) outgoing.dequeue());
						} catch (InterruptedException e) {
							return;
						} catch (RuntimeException e) {
							logger.throwable(e);
						}
					}
				}
			};
			// As a daemon the thread does not keep the JVM alive at shutdown, so queued events not
			// yet forwarded are then lost.
			sender.setDaemon(true);
			sender.start();
		}
	}

	private static void forward(NIEventImpl event) {
		String self = NIMessageRouterMetaData.getEssServerName();
		// When is2107CEC() holds, the two HMC servers are tried in that order; otherwise only this
		// server's own event manager is tried.
		String[] managers = NIAgentProperties.is2107CEC() ? new String[] { HMC1_SERVER_NAME, HMC2_SERVER_NAME } : new String[] { self };
		NIMessageRouterAddress source = new NIMessageRouterAddress(EVENT_AGENT_CHANNEL_ID, self);
		for (int i = 0; i < managers.length; i++) {
			NIMessageRouterAddress manager = new NIMessageRouterAddress(EVENT_MANAGER_CHANNEL_ID, managers[i]);
			// Stops at the first manager whose routing succeeds, so while HMC1 accepts, only HMC1
			// receives the event and HMC2 serves as a fallback.
			if (NIMessageRouterFactory.getInstanceOf().route(new NIMessage(source, manager, event, null)).isSuccessful()) {
				return;
			}
		}
		// Reached only when every manager refused; the event is then dropped after this warning,
		// with no retry.
		logger.warning("No event manager took " + event.getClass().getSimpleName() + " " + event.getID());
	}
}
