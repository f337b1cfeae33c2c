/*
 * Converts hardware-changed events into system event objects for the agent. generateFromEvent
 * compares the old and new copy of one hardware resource, then emits a state-change event and one
 * removal event per vanished child. The static generateArraySiteSystemEvent parses the text of an
 * array site notification. Event type, severity and state text come from private lookups keyed on
 * the resource class and the integer state, and no fields are set between calls here.
 */
package com.ibm.storage.ess.ni.systemevent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIHardwareChangedEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;
import com.ibm.storage.ess.ni.resource.hardware.NIDACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIDCUPSImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHMCImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOPortImpl;
import com.ibm.storage.ess.ni.resource.hardware.NINodeImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageDriveImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageSystemImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NIAbstractSystemEventGenerator;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the hardware changes the HMC's hardware view reports into system events: a state change
 * of a DA card (16), drive (17), HMC (36), I/O port (52), node (76), UPS (90), storage system
 * (112), storage enclosure (188), HA card (189) or I/O enclosure (190), and the removal of a
 * component (HardwareResourceRemoved, which deactivates the state events of that component).
 * State events carry the hardware ID, the old and the new state; their first text is the display
 * ID, which NISystemEventServiceAgent and the event database match them by.
 */
public class NIHardwareSystemEventGenerator extends NIAbstractSystemEventGenerator {
	private static final Logger logger = NILoggerFactory.getLogger(NIHardwareSystemEventGenerator.class);

	/**
	 * Group 1 is the kind of change, matched without regard to case. The lazy prefix lets group 2
	 * take the digits that run up to the semicolon, e.g. heartbeat:ArraySiteAdd:S12; gives
	 * ArraySiteAdd and 12.
	 */
	private static final Pattern ARRAY_SITE_NOTIFICATION = Pattern.compile(
			"heartbeat:(ArraySiteAdd|ArraySiteDelete):[^;:]*?(\\d+);", Pattern.CASE_INSENSITIVE);

	public NIHardwareSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		// Always returns a list, possibly empty, so callers never see null. Other event classes,
		// and changes missing either copy of the resource, yield nothing.
		List systemEvents = new ArrayList();
		if (!(event instanceof NIHardwareChangedEventImpl)) {
			return systemEvents;
		}
		NIHardwareResource oldResource = ((NIHardwareChangedEventImpl) event).getOldResource();
		NIHardwareResource newResource = ((NIHardwareChangedEventImpl) event).getNewResource();
		if (oldResource == null || newResource == null) {
			return systemEvents;
		}
		int type = getStateEventType(newResource);
		// A known hardware class alone is not enough: the state must differ between the two
		// copies, so a change to other attributes gives no state event.
		if (type != 0 && oldResource.getState() != newResource.getState()) {
			// The objects carry the raw ID and state codes for matching, and the texts carry the
			// display ID and readable states. Severity follows the new state only, e.g. a change
			// from 0 to 3 gives severity 3 with the texts online and service required (offline).
			NISystemEventImpl stateEvent = new NISystemEventImpl(type, getSeverity(newResource.getState()),
					new Object[] { newResource.getID(), Integer.valueOf(oldResource.getState()),
							Integer.valueOf(newResource.getState()) },
					new String[] { getDisplayID(newResource), fromHardwareState(oldResource.getState()),
							fromHardwareState(newResource.getState()) });
			// The image ID is set only for IDs of this type; otherwise the event goes out without
			// one.
			if (newResource.getID() instanceof NIHardwareResourceID) {
				stateEvent.setESSID(((NIHardwareResourceID) newResource.getID()).getESS());
			}
			systemEvents.add(stateEvent);
		}
		// components that left the list of children are gone
		if (oldResource instanceof NIAbstractHardwareResource && newResource instanceof NIAbstractHardwareResource) {
			String[] oldIDs = ((NIAbstractHardwareResource) oldResource).getChildrenIdList();
			String[] newIDs = ((NIAbstractHardwareResource) newResource).getChildrenIdList();
			// IDs are trimmed before comparing, so surrounding blanks do not make a child look
			// removed. For example, old children A and B with new child A give one removal event,
			// for B.
			List remaining = new ArrayList();
			for (int i = 0; newIDs != null && i < newIDs.length; i++) {
				if (newIDs[i] != null) {
					remaining.add(newIDs[i].trim());
				}
			}
			for (int i = 0; oldIDs != null && i < oldIDs.length; i++) {
				String childID = oldIDs[i].trim();
				// Blank old IDs are skipped.
				if (childID.length() > 0 && !remaining.contains(childID)) {
					logger.debug_general("Hardware " + childID + " of " + getDisplayID(newResource) + " was removed");
					// Removal events use severity 1 and carry the child ID both as the object and
					// as the text.
					systemEvents.add(new NISystemEventImpl(NISystemEvent.HardwareResourceRemoved.TYPE, 1,
							new Object[] { childID }, new String[] { childID }));
				}
			}
		}
		return systemEvents;
	}

	/**
	 * @return the system event of an array site added to or removed from the storage image (7 or
	 *         8), null when the notification names no array site number or the image is not known
	 */
	public static NISystemEventImpl generateArraySiteSystemEvent(String notification, NIESSID essID) {
		// A null notification is matched as empty text, so it ends in the null return rather than
		// throwing.
		Matcher m = ARRAY_SITE_NOTIFICATION.matcher(notification == null ? "" : notification);
		// find() searches anywhere in the text, and only the first match is used.
		if (essID == null || !m.find()) {
			logger.debug_general("No array site event from " + notification);
			return null;
		}
		int number = Integer.parseInt(m.group(2));
		NIArraySiteID arraySiteID = new NIArraySiteID(essID, number);
		// ArraySiteAdd in any case gives type 7, and ArraySiteDelete, the only other text the
		// pattern admits, gives 8. The text is S followed by the site number.
		NISystemEventImpl event = new NISystemEventImpl("ArraySiteAdd".equalsIgnoreCase(m.group(1)) ? 7 : 8, 1,
				new Object[] { arraySiteID }, new String[] { "S" + number });
		event.setESSID(essID);
		return event;
	}

	private static int getStateEventType(NIHardwareResource resource) {
		// The first matching instanceof wins. Any other class gives 0, which makes
		// generateFromEvent skip the state event.
		if (resource instanceof NIDACardImpl) {
			return 16;
		} else if (resource instanceof NIStorageDriveImpl) {
			return 17;
		} else if (resource instanceof NIHMCImpl) {
			return 36;
		} else if (resource instanceof NIIOPortImpl) {
			return 52;
		} else if (resource instanceof NINodeImpl) {
			return 76;
		} else if (resource instanceof NIDCUPSImpl) {
			return 90;
		} else if (resource instanceof NIStorageSystemImpl) {
			return 112;
		} else if (resource instanceof NIStorageEnclosureImpl) {
			return 188;
		} else if (resource instanceof NIHACardImpl) {
			return 189;
		} else if (resource instanceof NIIOEnclosureImpl) {
			return 190;
		}
		return 0;
	}

	private static String getDisplayID(NIHardwareResource resource) {
		// Resources outside the abstract class fall back to the string form of their ID.
		return (resource instanceof NIAbstractHardwareResource) ? ((NIAbstractHardwareResource) resource).getDisplayID()
				: String.valueOf(resource.getID());
	}

	/**
	 * Service required while offline is an error, service required while online a warning, every
	 * other known state information.
	 */
	private static int getSeverity(int state) {
		// The codes line up with fromHardwareState. 3 is service required (offline); 2, 11, 15, 17
		// and 19 are the service-required states that stay online; -1 gives 0.
		switch (state) {
		case 3:
			return 3;
		case 2:
		case 11:
		case 15:
		case 17:
		case 19:
			return 2;
		case -1:
			return 0;
		default:
			return 1;
		}
	}

	/**
	 * Codes without a case here, such as -1, 1, 4 and 13, read as unknown.
	 */
	private static String fromHardwareState(int state) {
		switch (state) {
		case -2: return "not reported";
		case 0: return "online";
		case 2: return "service required (online)";
		case 3: return "service required (offline)";
		case 5: return "service initializing";
		case 6: return "service in progress";
		case 7: return "powering up";
		case 8: return "powering down";
		case 9: return "power off";
		case 10: return "initializing";
		case 11: return "service required (redundancy lost)";
		case 12: return "code update initiated";
		case 14: return "powered down";
		case 15: return "battery service required";
		case 16: return "battery service in progress";
		case 17: return "power communication service required";
		case 18: return "power communication service in progress";
		case 19: return "drive service required";
		default: return "unknown";
		}
	}
}
