/*
 * Listens on a TCP port for text notifications from a RAS server, hands each one to a second
 * thread through a bounded queue, and turns it into hardware-changed events and system events. run
 * accepts one connection at a time, reads lines until the peer closes, joins them and enqueues any
 * non-blank result. HardwareEventHandler dequeues each message and calls processEvents, which
 * picks a path from the type in the "heartbeat:<type>:<id>;" token. Property changes become
 * NIHardwareChangedEventImpl objects that are forwarded and fed to the system event generators,
 * while array site and serviceable-event notifications become system events queued directly. The
 * domain service agent and ESS id are static and shared by every instance, so
 * initDomainServiceAgent should run first; shutDown stops both threads.
 */
package com.ibm.storage.ess.ni.agent.hmc.hardware;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIPhysConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIServiceableEvent;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.event.extensions.NIHardwareChangedEventImpl;
import com.ibm.storage.ess.ni.eventManager.server.NIEventForwarder;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventGenerator;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventQueue;
import com.ibm.storage.ess.ni.systemevent.hmc.NIHMCUtil;
import com.ibm.storage.ess.ni.systemevent.hmc.NIHardwareSystemEventGenerator;
import com.ibm.storage.ess.ni.systemevent.hmc.NIServiceableEventSystemEventGenerator;
import com.ibm.storage.ess.ni.util.NIQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs as its own thread, but the constructor already starts the handler thread, so a caller only
 * needs to start this listener.
 */
public class NIHardwareEventListener extends Thread
{

	/** handle to the logging system */
	private static Logger logger = NILoggerFactory.getLogger(NIHardwareEventListener.class);

	/** port that the hw events listen on */
	private static final int HARDWARE_EVENT_PORT = 3901;

	/** Attributes used in building new hardware resource from string. */
	private static final String ATTR_SERVICEABLE_EVENT_NUMBER = "Number of Open Serviceable Events";
	/**
	 * Compared case-insensitively with the property names parsed from a notification; items and
	 * extentions both carry comma-separated child id lists, and a State entry triggers the
	 * combined-resource handling.
	 */
	private static final String ATTR_ITEMS = "items";
	private static final String ATTR_EXTENTIONS = "extentions";
	private static final String ATTR_STATE = "State";

	/** flag indicating whether or not to keep running */
	private static boolean running = true;

	/** socket listening to serviceable event changes */
	private ServerSocket hwEvtSock;

	/**
	 * Capacity and reduction percentage passed to the NIQueue built in the constructor; how they
	 * are applied is up to NIQueue.
	 */
	private static final int QUEUE_SIZE = 500;
	private static final double QUEUE_REDUCTION_PCT = 5;
	/**
	 * Carries raw notification strings from the socket thread (run) to the HardwareEventHandler
	 * thread.
	 */
	private NIQueue MsgQueue = null;
	private NISystemEventQueue sysEvtQueue;
	/**
	 * Every hardware-changed event is offered to each generator here; the constructor puts in one
	 * NIHardwareSystemEventGenerator.
	 */
	private List sysEvtGenerators;
	private NIEventForwarder forwarder;
	/**
	 * Static, so the agent and the resolved ESS id are shared by all listener instances.
	 */
	private static NIDomainServiceAgent dsa = null;
	private static NIESSID essID = null;
	private HardwareEventHandler eventHandler = null;

	//define the notification type
	private static final String NOTIFICATION_ARRAYSITE_ADD = "ArraySiteAdd";
	private static final String NOTIFICATION_ARRAYSITE_DELETE = "ArraySiteDelete";
	private static final String NOTIFICATION_PROPERTY_CHANGE = "PropertyChange";
	private static final String NOTIFICATION_SERVICEABLE_EVENT_PROPERTY_CHANGE = "ServiceableEventPropertyChange";

    /**
     * Constructor
     * 
     * @param sysEvtQueue
     *            the system event queue
     */
    public NIHardwareEventListener(NISystemEventQueue sysEvtQueue)
    {

        // Create message queue
        MsgQueue = new NIQueue("MSGEVENTQ", QUEUE_SIZE, QUEUE_REDUCTION_PCT);

        // Start HW Event Handler
        if (MsgQueue != null)
        {
            // The handler thread starts before this constructor finishes; it only gets work once
            // run enqueues a message.
            eventHandler = new HardwareEventHandler();
            eventHandler.start();
        }

		// set ESSID, if it has not been set yet
		if (essID == null) {
			// If initDomainServiceAgent has not been called yet this only logs and essID stays
			// null; run tries again on every connection.
			setESSID();
		}

		this.sysEvtGenerators = new ArrayList();
		this.sysEvtGenerators.add(new NIHardwareSystemEventGenerator(NISystemEventAgent.getSystemEventAgent()));
		this.sysEvtQueue = sysEvtQueue;
		// Fetched once; every generated hardware-changed event is forwarded through it.
		this.forwarder = NIEventServerImpl.getForwarder();
	}

	/**
	 * Receive a NIDomainServiceAgent object, used to look up the EssId.
	 * 
	 * @param the DomainServiceAgent object to use (singleton)
	 */
	public static void initDomainServiceAgent(NIDomainServiceAgent dsa_p){
		// Needs to be set before a listener is built or a connection arrives, otherwise setESSID
		// cannot resolve the id.
		dsa = dsa_p;
	}

	/**
	 * Set state of the ess id.
	 */
	private static void setESSID() {
		// Takes the id of the first ESS the agent reports; a failed or empty query, or an
		// NIServerException, leaves essID null so the next caller tries again.
		try {
			if (dsa != null) {
				NIConfigQueryResult essQueryResult = dsa.getESSs();
				if (essQueryResult.isSuccessful()) {
					List result = essQueryResult.getResourceList();
					if (result.size() > 0) {
						essID = (NIESSID) ((NIESS) result.get(0)).getID();
					}
				}
			} else {
				logger.debug_general("Unable to set ess id because domain service agent is null.");
			}
		} catch (NIServerException se) {
			logger.debug_general("Unable to set ess id");
			logger.throwable(se);
		}
	}

	/**
	 * This is used fundamental method which can parse out the notificationType.
	 * 
	 * @param raw event string, which is sent from RAS server.
	 * @return the notificationType.
	 */
	private static String getNotificationType(String rawEventString) {
		// Returns the middle field of the first heartbeat token, e.g.
		// "heartbeat:PropertyChange:12;" gives "PropertyChange"; with no token it returns null,
		// which matches no branch in processEvents.
		String notificationType = null;

		// Create a pattern to find notification type
		Pattern hbPattern = Pattern.compile("heartbeat:([^:;]+):[^;:]+;");

		// Now create matcher object.
		Matcher m = hbPattern.matcher(rawEventString);
		if (m.find()) {
			notificationType = m.group(1);
		}

		return notificationType;
	}

	/**
	 * According to the notification type, we will use the different methods,
	 * which should be more scalable.
	 * 
	 * @param raw event string, which is sent from RAS server.
	 */
	private void processEvents(String event_s) throws IOException {
		String notificationType = getNotificationType(event_s);

		// Leadership is read once per message, so all branches of this call see the same answer.
		boolean isLeader = NIHMCUtil.isHMCLeader();

		// The constant is the receiver of equalsIgnoreCase, so a null notification type just falls
		// through to the unknown-type log.
		if (NIHardwareEventListener.NOTIFICATION_PROPERTY_CHANGE
				.equalsIgnoreCase(notificationType)) {
			if (isLeader) {
				NIHardwareChangedEventImpl events[];

				events = NIHardwareEventListener
						.generateHardwareChangedEvent(event_s);

				// Null when there is no heartbeat, the resource lookup fails, or no property
				// entries were found.
				if (events != null) {
					for (int i = 0; i < events.length; i++) {
						// Write this NIHardwareChangedEvent to logger
						if (events[i].getNewResource() != null
								&& events[i].getOldResource() != null) {
							logger.debug_general("Generated NIHardwareChangedEvent for : "
									+ events[i].getID()
									+ " "
									+ events[i].getOldResource()
											.getComponentName());
						}
						// Each event is forwarded first, then given to every generator, and all
						// resulting system events are queued in generator order.
						this.forwarder.forwardEvent(events[i]);
						for (int j = 0; j < this.sysEvtGenerators.size(); j++) {
							List sysEventList = ((NISystemEventGenerator) this.sysEvtGenerators
									.get(j)).generateFromEvent(events[i]);

							for (int k = 0; k < sysEventList.size(); k++) {
								this.sysEvtQueue
										.enqueueSystemEvent((NISystemEventImpl) sysEventList
												.get(k));
							}
						}
					}
				}
			}
		} else if (NIHardwareEventListener.NOTIFICATION_ARRAYSITE_ADD
				.equalsIgnoreCase(notificationType)
				|| NIHardwareEventListener.NOTIFICATION_ARRAYSITE_DELETE
						.equalsIgnoreCase(notificationType)) {

			if (isLeader) {
				// Passes the static essID, which is still null if it could never be resolved.
				NISystemEventImpl nse = NIHardwareSystemEventGenerator
						.generateArraySiteSystemEvent(event_s, essID);
				if (nse != null) {
					this.sysEvtQueue.enqueueSystemEvent(nse);
				}
			}
		} else if (NIHardwareEventListener.NOTIFICATION_SERVICEABLE_EVENT_PROPERTY_CHANGE
				.equalsIgnoreCase(notificationType)) {
			// the notification may report a newly opened event, a closed
			// event and/or a finished call home.
			Pattern p = Pattern
					.compile("property:[^;:]+;oldValue:[^;:]*;newValue:[^;:]*;");
			// Each match has the form "property:<name>;oldValue:<v>;newValue:<v>;" with values
			// possibly empty; an empty value splits into one piece, so the status variables,
			// declared outside the loop, keep whatever an earlier match set.
			Matcher m = p.matcher(event_s);
			String oldValue;
			String oldStatus = null;
			String newStatus = null;
			String oldCallHomeStatus = null;
			String newCallHomeStatus = null;
			boolean foundNewPendingEvent = false;
			boolean foundClosedEvent = false;
			boolean foundFinishCallHome = false;

			// Example: "property:Status;oldValue:null;newValue:open;" sets foundNewPendingEvent,
			// and "open" to "close" sets foundClosedEvent.
			while (m.find()) {
				String[] splitedString = m.group().split(";");
				String property = splitedString[0].split(":")[1];

				// Check whether the status of the event changed
				if ("Status".equalsIgnoreCase(property)) {
					oldValue = splitedString[1];
					if (oldValue.split(":").length > 1) {
						oldStatus = oldValue.split(":")[1];
					}
					String newValue = splitedString[2];
					if (newValue.split(":").length > 1) {
						newStatus = newValue.split(":")[1];
					}

					// check event new event
					if ("null".equalsIgnoreCase(oldStatus)
							&& "open".equalsIgnoreCase(newStatus)) {
						foundNewPendingEvent = true;
					} else if ("open".equalsIgnoreCase(oldStatus)
							&& "close".equalsIgnoreCase(newStatus)) {
						foundClosedEvent = true;
					}

				} else if ("CallHomeStatus".equalsIgnoreCase(property)) {
					oldValue = splitedString[1];
					if (oldValue.split(":").length > 1) {
						oldCallHomeStatus = oldValue.split(":")[1];
					}
					String newValue = splitedString[2];
					if (newValue.split(":").length > 1) {
						newCallHomeStatus = newValue.split(":")[1];
					}
					// A call home counts as finished only when it moves from attempting to
					// successful or failed.
					if ("attempting".equalsIgnoreCase(oldCallHomeStatus)
							&& ("successful".equalsIgnoreCase(newCallHomeStatus) || "failed"
									.equalsIgnoreCase(newCallHomeStatus))) {
						foundFinishCallHome = true;
					}
				}

			}

			// Stays 0 if the heartbeat id is not all digits; a digit run too long for int makes
			// parseInt throw, which the handler thread logs.
			int originalNumber = 0;
			// get the event number.
			NIServiceableEvent sEvent = null;
			Pattern hbPattern = Pattern
					.compile("heartbeat:[^:;]+:(\\d+);");
			Matcher m1 = hbPattern.matcher(event_s);
			if (m1.find()) {
				originalNumber = Integer.parseInt(m1.group(1));
			}

			// The serviceable event is looked up only when the call-home or new-event generators
			// need it; a closed event uses just the number.
			if (foundFinishCallHome || foundNewPendingEvent) {
				try {
					sEvent = NIHardwareResourceQueryAdapter
							.getServiceableEventByNumber(originalNumber);
				} catch (IOException e) {
					logger.error("can not get serviceable event by number: "
							+ originalNumber + ".");
				}
			}

			// A non-leader still queues events when the looked-up event exists and is not
			// cross-HMC; for a close-only notification sEvent stays null, so only the leader
			// queues it.
			if (isLeader
					|| (sEvent != null && !sEvent.isCrossHMC())) {
				// generate different type of event according to the
				// notification.
				List nseList = new ArrayList();
				// Events are queued in a fixed order: call-home complete, then customer
				// notification, then closed notification.
				if (foundFinishCallHome) {
					List list1 = NIServiceableEventSystemEventGenerator
							.generateCallHomeCompleteSystemEvent(sEvent);
					if (list1 != null) {
						nseList.addAll(list1);
					}
				}
				if (foundNewPendingEvent) {
					List list = NIServiceableEventSystemEventGenerator
							.generateCustomerNotificationSystemEvent(sEvent);
					if (list != null) {
						nseList.addAll(list);
					}
				}
				if (foundClosedEvent) {
					List list2 = NIServiceableEventSystemEventGenerator
							.generateCustomerNotificationClosedSystemEvent(originalNumber);
					if (list2 != null) {
						nseList.addAll(list2);
					}
				}

				for (int i = 0; i < nseList.size(); i++) {
					this.sysEvtQueue.enqueueSystemEvent((NISystemEventImpl) nseList.get(i));
				}

			}
		} else {
			logger.debug_general("can not identify event type from raw string " + event_s);
		}
	}

	/**
	 * Receive a string format hardware change message,
	 * return an NIHardwareChangedEvent object
	 * 
	 * @param String
	 *            the hardware info string
	 * 
	 * @return NIHardwareChangedEventImpl[] an NIHardwareChangedEvent array
	 * 
	 * 
	 **/
	private static NIHardwareChangedEventImpl[] generateHardwareChangedEvent(
			String str) {

		// Create a pattern to find heartbeat
		String hbPatternStr = "heartbeat:[^:;]+:[^;:]+;";
		// Now create pattern object.
		String patternStr = "property:[^;:]+;oldValue:[^;:]*;newValue:[^;:]*;";

		// Example: "heartbeat:PropertyChange:ABC;" split on ":" gives "ABC;" at index 2, and
		// removing ";" leaves the id "ABC".
		Pattern p = Pattern.compile(hbPatternStr);
		Matcher m = p.matcher(str);

		if (m.find()) {
			// Get heartbeat
			String hbProperty = m.group();
			String sfID_str = hbProperty.split(":")[2];

			// Get SFID
			// Format string: heartbeat:[type]:[sfID]; => sfID
			if (sfID_str != null) {
				sfID_str = sfID_str.replaceAll(";", "");
			}

			NIAbstractHardwareResource beforeChangeResource = null;
			NIHardwareResource afterChangeResource = null;

			try {
				// The current state of the resource is fetched by id; this becomes the
				// after-change side, and an IOException or null result yields no events.
				afterChangeResource = NIHardwareResourceQueryAdapter
						.getHardwareResourceByID(
								NIHardwareResourceQueryAdapter
										.getSFID(sfID_str), sfID_str, false);
			} catch (IOException ioe) {
				logger.debug_general("Can not get hardware object " + sfID_str);
				return null;

			}

			if (afterChangeResource == null) {
				logger.warning("Can not get hardware object for " + sfID_str
						+ "maybe no support");
				return null;
			}

			p = Pattern.compile(patternStr);
			m = p.matcher(str);
			boolean hasProperty = false;
			// Holds the old values of ordinary properties; absent values and the literal "null"
			// are not stored.
			Hashtable props = new Hashtable();
			int originalNumberOfOpenSvrblEvents = 0;
			int newNumberOfOpenSvrblEvents = 0;
			while (m.find()) {
				hasProperty = true;
				String[] propInfo = m.group().split(";");
				String property = null;
				String oldValue = null;
				String newValue = null;

				property = propInfo[0].split(":")[1];
				if (propInfo[1].split(":").length > 1) {
					oldValue = propInfo[1].split(":")[1];
				}
				if (propInfo[2].split(":").length > 1) {
					newValue = propInfo[2].split(":")[1];
				}

				// If this property is serviceable event number, store it into
				// event object
				if (property.equalsIgnoreCase(ATTR_SERVICEABLE_EVENT_NUMBER)) {
					// Both values go straight to parseInt, so a missing value (null) or
					// non-numeric text throws NumberFormatException out of this method to the
					// handler thread.
					originalNumberOfOpenSvrblEvents = Integer.parseInt(
							oldValue);
					newNumberOfOpenSvrblEvents = Integer.parseInt(
							newValue);
				} else if (property.equalsIgnoreCase(ATTR_ITEMS)
						|| property.equalsIgnoreCase(ATTR_EXTENTIONS)) {

					// Example: old "a,b" and new "a,b,c" leave only "c" in newVPDList, so only
					// that child is fetched and attached.
					String[] oldIDs = null;
					String[] newIDs = null;
					if (oldValue != null) {
						oldIDs = oldValue.trim().split(",");
					}
					if (newValue != null) {
						newIDs = newValue.trim().split(",");
					}

					ArrayList newVPDList = new ArrayList();

					if (afterChangeResource == null) {
						logger.warning("Couldn't get new resource from RAS");
						return null;
					}

					// Build a new resource.
					beforeChangeResource = (NIAbstractHardwareResource) afterChangeResource.clone();
					beforeChangeResource.setChildrenIdList(oldIDs);

					boolean findOldID;
					for (int i = 0; newIDs != null && i < newIDs.length; i++) {
						// Check every VPD value in new RAS resource
						findOldID = false;

						// Check if this VPD value already in the old RAS
						// resource
						// If not , save it in newVPDidList, and build new
						// resource
						// If yes, update it
						if (oldIDs != null) {
							for (int j = 0; j < oldIDs.length; j++) {
								if (newIDs[i].equals(oldIDs[j])) {
									findOldID = true;
									break;
								}
							}
							if (!findOldID) {
								newVPDList.add(newIDs[i]);
							}
						} else {
							newVPDList.add(newIDs[i]);
						}

					}
					// Only ids missing from the old list are fetched; ids present in both lists
					// are left as they are.
					if (newVPDList.size() > 0) {
						afterChangeResource = buildNewResourceWithChildren(
								afterChangeResource, newVPDList);
					}
					// Make sure to add the newIds to the afterResource since doing 
					// afterResource = buildNewResourceWithChildren() may return a different object
					((NIAbstractHardwareResource)afterChangeResource).setChildrenIdList(newIDs);
				}
				// Save other properties to a hash table in HardwareChanged
				// event.
				else {
					if (oldValue != null && !oldValue.equalsIgnoreCase("null")) {
						props.put(property, oldValue);
					}
				}
			}

			// If save any properties in hashtable, set it to event
			if (props.size() > 0 && afterChangeResource != null) {
				// Clone a old resource before set special attributes in it
				beforeChangeResource = (NIAbstractHardwareResource) afterChangeResource
						.clone();
				beforeChangeResource
						.setSpecialAttrs(props);
			}

			// With no property entries at all, no event is built and null is returned.
			if (hasProperty) {
				ArrayList eventList = new ArrayList();
				// A State change on a combined resource either emits one extra event per combined
				// member, each with a clone marked not reported as the before side, and copies the
				// current state to the main before side; or, when the resource is itself the first
				// member, marks the main before side not reported.
				if (props.containsKey(NIHardwareEventListener.ATTR_STATE)) {
					if (afterChangeResource instanceof NIAbstractHardwareResource) {
						NIHardwareResource combinedResource[] = ((NIAbstractHardwareResource) afterChangeResource)
								.getCombinedHardwareResource();
						if (combinedResource != null) {
							NIHardwareResource nonReportedResource[] = new NIHardwareResource[combinedResource.length];
							// Reads index 0, so this relies on getCombinedHardwareResource
							// returning at least one entry when it is not null.
							if (((NIAbstractHardwareResource) combinedResource[0])
									.isCombined()) {
								if (combinedResource[0] != afterChangeResource) {
									for (int i = 0; i < combinedResource.length; i++) {
										nonReportedResource[i] = (NIAbstractHardwareResource) combinedResource[i]
												.clone();
										// -2: state shown as not reported
										((NIAbstractHardwareResource) nonReportedResource[i])
												.setState(-2);
										eventList
												.add(new NIHardwareChangedEventImpl(
														nonReportedResource[i],
														combinedResource[i],
														combinedResource[i]
																.getServiceableEventNum(),
														combinedResource[i]
																.getServiceableEventNum()));
									}
									beforeChangeResource
											.setState(afterChangeResource
													.getState());
								} else {
									// -2: state shown as not reported
									beforeChangeResource
											.setState(-2);
								}
							}
						}
					}
				}
				// The main event always comes last, after any per-member events from the
				// combined-resource case.
				eventList
						.add(new NIHardwareChangedEventImpl(
								beforeChangeResource, afterChangeResource,
								originalNumberOfOpenSvrblEvents,
								newNumberOfOpenSvrblEvents));

				return (NIHardwareChangedEventImpl[]) eventList
						.toArray(new NIHardwareChangedEventImpl[eventList
								.size()]);
			}

		}

		return null;
	}

	/**
	 * Adds each fetched child to the given resource in place and returns that same object; a child
	 * whose fetch fails is logged and skipped, then every child, old or new, has its own children
	 * fetched.
	 */
	private static NIHardwareResource buildNewResourceWithChildren(
			NIHardwareResource pAfterChangeResource, ArrayList newListChildID) {
		for (int i = 0; i < newListChildID.size(); i++) {
			Object childObj = null;
			String childLabel = null;
			childLabel = (String) newListChildID.get(i);

			// fetch the hardware resource for the child
			try {
				childObj = (NIAbstractHardwareResource) NIHardwareResourceQueryAdapter
						.getHardwareResourceByID(
								pAfterChangeResource.getSFID(), // SFID
								childLabel, pAfterChangeResource, true);
			} catch (IOException e) {
				logger.error("Failed to fetch child Objects.");
				logger.throwable(e);
			}
			// add them as children of the object we created
			if (childObj != null) {
				((NIAbstractHardwareResource) pAfterChangeResource)
						.addChild((NIAbstractHardwareResource) childObj);
			}
		}

		// add children's children
		for (int i = 0; i < pAfterChangeResource.getChildren().size(); i++) {
			try {
				NIPhysConfigServiceAgent.fetchChildrenObj((NIAbstractHardwareResource) pAfterChangeResource.getChildren()
						.get(i));
			} catch (IOException e) {
				logger.error("Failed to fetch child Objects.");
				logger.throwable(e);
			}
		}
		return pAfterChangeResource;
	}

	/**
	 * listening hardware event socket, and process the event string.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		Socket sock;
		BufferedReader sockBR;
		String eventStr;

		try {
			// listen for hardware events
			hwEvtSock = new ServerSocket(HARDWARE_EVENT_PORT);

			while (running) {

				// Connections are handled one at a time; the next accept waits until this message
				// is read and queued.
				sock = hwEvtSock.accept();

				try {
					sockBR = new BufferedReader(new InputStreamReader(sock
							.getInputStream()));

				} catch (IOException e) {
					logger.throwable(e);
					// Close the connection, but don't terminate the listener
					// thread
					sock.close();
					// continue to listen for connections.
					continue;
				}

				if (sockBR != null) {
					try {

						// if the the EssID is not set yet, set the EssID.
						if (essID == null) {
							setESSID();
						}
						// got a message, read it and enqueue
						StringBuffer buf = new StringBuffer();
						// Reads until the peer closes its side; line breaks are dropped when the
						// lines are joined.
						while ((eventStr = sockBR.readLine()) != null) {
							// process the data object
							buf.append(eventStr);

						}

						if (!buf.toString().trim().equals("")) {

							// A single urgent byte is sent back only for a non-blank message,
							// before it is queued.
							sock.sendUrgentData(0);

							logger.debug_general("Receive Event from RAS: "
									+ buf.toString());

							// hand the event to the handler thread
							MsgQueue.enqueue(buf.toString());
						}
					} catch (IOException e) {
						logger.debug_general("Hardware event client disconnected...");
						logger.throwable(e);
					}
					
					// close the connection
					sockBR.close();
					sock.close();
				}
			}

		} catch (Exception ex) {
			// Any exception, including the one accept throws when shutDown closes the server
			// socket, ends the listening loop.
			logger.debug_general("Hardware event listener error: "
					+ ex.getMessage());
		} finally {
			try {
				if (hwEvtSock != null) {
					hwEvtSock.close();
				}
			} catch (IOException ex) {
				logger.debug_general("Hardware event listener error during closing the socket: "
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Shutdown the hardware event listener.
	 */
	public synchronized void shutDown() {
		// Closing the server socket is what breaks a blocked accept; interrupt alone does not stop
		// a blocking socket accept.
		running = false;
		interrupt();
		if (hwEvtSock != null) {
			try {
				hwEvtSock.close();
			} catch (IOException e) {
				logger.throwable(e);
			}
		}
		logger.debug_general("NIHardwareEventListener: shutting down");
		eventHandler.shutdown();
	}

	/*
	 **************************************************************** Private
	 * Classes
	 ****************************************************************/

	/**
	 * This class processes events from the hardware server
	 */
	private class HardwareEventHandler extends Thread {

		/**
		 * Cleared by shutdown; the loop checks it only between messages.
		 */
		boolean handlerRunning = false;

		public void run() {
			handlerRunning = true;
			while (handlerRunning) {
				String hwEvent = null;
				try {
					// An interrupt during dequeue is logged and the loop rechecks the flag, so an
					// interrupt after shutdown ends the thread.
					hwEvent = (String) MsgQueue.dequeue();
					if (hwEvent != null) {
						processEvents(hwEvent);
					}
				} catch (InterruptedException ie) {
					logger.debug_general("Hardware Event Handler got Interupted!");
					logger.throwable(ie);

				} catch (Exception ex) {
					// Any other failure is logged with the message text and the loop moves on, so
					// one bad message does not stop the handler.
					logger.warning("hit exception when processing event: "
							+ hwEvent);
					logger.throwable(ex);
				}

			}
		}

		/**
		 * The interrupt wakes the thread if it is waiting in dequeue, letting it see the cleared
		 * flag.
		 */
		public void shutdown() {
			handlerRunning = false;
			interrupt();
		}

	}

}
