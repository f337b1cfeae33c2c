/*
 * Checks, for the HMC, which of the system events it sends are stale on this node.
 * getInvalidSystemEvents keeps only events whose first parameter is a resource ID of this node's
 * image. It sends array events to validateArrayEvent and pool and repository capacity events to
 * validatePoolEvent, and collects the IDs of those found invalid. Both checks read the current
 * configuration and count an event as valid unless the resource is shown gone or its state
 * differs, so a failed query or any exception keeps the event. Every other call of the service
 * always throws NIUnsupportedException.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIMArray;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCSystemEventEnablement;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NISystemEventService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The storage node's check of the system events the HMC keeps: the HMC sends each node the warning
 * and error events it does not check itself, and the node answers the IDs of those whose resource
 * (the first parameter) it no longer has, or whose resource is no longer in the state the event
 * carries. Events of another storage image are left to its nodes. The events themselves are kept
 * by the HMC.
 */
public class NISFISystemEventServiceAgent implements NISystemEventService {

	private static final Logger logger = NILoggerFactory.getLogger(NISFISystemEventServiceAgent.class);

	/** The storage image of this node: the node's name without its number. */
	private final NIESSID essID;

	public NISFISystemEventServiceAgent() {
		String name = NIMessageRouterMetaData.getEssServerName();
		// Drops exactly the last character of the server name, so a name like IMG1 gives IMG, and
		// an empty name gives an empty ID. This ID is compared with equals against each event's
		// resource.
		essID = new NIESSID(name.isEmpty() ? name : name.substring(0, name.length() - 1));
	}

	@Override
	public NIConfigQueryResult getInvalidSystemEvents(List events) {
		// Raw lists: events must hold NISystemEventImpl objects, and the answer holds their IDs.
		List ret = new ArrayList();
		for (int i = 0; i < events.size(); i++) {
			NISystemEventImpl event = (NISystemEventImpl) events.get(i);
			// Events with no parameters, a first parameter that is not a resource ID, or a
			// resource of another image are skipped, so they are never reported invalid.
			if (event.getParameterNum() == 0 || !(event.getParameter(0) instanceof NIResourceID)
					|| !essID.equals(((NIResourceID) event.getParameter(0)).getESS())) {
				continue;
			}
			switch (event.getEventType()) {
			case 4: // array over-driven
			case 5: // array state changed
				if (!validateArrayEvent(event)) {
					ret.add(event.getID());
				}
				break;
			case 153: // pool capacity status
			case 154: // track space efficient repository capacity status
			case 227: // extent space efficient repository capacity status
				if (!validatePoolEvent(event)) {
					ret.add(event.getID());
				}
				break;

			// Events of other types are never reported invalid.
			default: // other event types are not validated here
				break;

			}
		}
		logger.debug_general("invalid events on " + NIMessageRouterMetaData.getEssServerName() + ": " + ret);
		// Always successful with code 0; an empty list means every checked event still holds.
		return new NIConfigQueryResultImpl(ret, true, 0);
	}

	private boolean validateArrayEvent(NISystemEventImpl event) {
		// array id is the first parameter(0)
		// the state changed event carries the configuration state as the third parameter(2) and
		// the data state as the fifth (4)
		boolean isValid = true;
		// A failed query, or an exception such as a parameter of the wrong type, leaves the event
		// valid, so only a resource shown gone or changed marks it invalid.
		try {
			NIConfigQueryResult result = NIMArrayConfigServiceAgent.getInstance().getMArrays(
					new NIMArrayID[] { (NIMArrayID) event.getParameter(0) });
			if (result.isSuccessful()) {
				// An empty successful answer means the array is gone, which makes either event
				// type invalid.
				if (result.getResourceList().size() == 0) {
					isValid = false; // the array is gone
				} else if (event.getEventType() == 5) {
					NIMArray array = (NIMArray) result.getResourceList().get(0);
					if (array.getConfigState() != ((Integer) event.getParameter(2)).intValue()
							|| array.getDataState() != ((Integer) event.getParameter(4)).intValue()) {
						isValid = false;
					}
				}
			}
		} catch (Exception e) {
			logger.throwable(e);
		}
		return isValid;
	}

	private boolean validatePoolEvent(NISystemEventImpl event) {
		// pool id is the first parameter(0)
		// the capacity status is the second parameter(1): the pool's (153), its repository's
		// (154, 227), as the pool poller reads them
		boolean isValid = true;
		NIExtentPoolID[] ids = new NIExtentPoolID[] { (NIExtentPoolID) event.getParameter(0) };
		NILogicalConfigurationServiceAgent agent = NILogicalConfigurationServiceAgent.getInstance();
		try {
			NIConfigQueryResult result = agent.getExtentPools(ids);
			if (result.isSuccessful()) {
				// The status is read before the pool check, so a second parameter that is not an
				// Integer throws; the catch then keeps the event valid, even when the pool is
				// gone.
				int status = ((Integer) event.getParameter(1)).intValue();
				if (result.getResourceList().size() == 0) {
					isValid = false; // the pool is gone
				} else if (event.getEventType() == 153) {
					// Type 153 holds only while the pool's current extent status equals the status
					// the event carries.
					isValid = ((NIExtentPool) result.getResourceList().get(0)).getExtentStatus() == status;
				} else {
					// Type 154 reads the repository with the two-argument query and 227 with the
					// extra argument 2. A null, failed or empty answer leaves the event valid.
					NIConfigQueryResult sefc = (event.getEventType() == 154) ? agent.getSefcStorage(ids, false)
							: agent.getSefcStorage(ids, false, 2);
					if (sefc != null && sefc.isSuccessful() && sefc.getResourceList().size() > 0) {
						isValid = ((NISefcStorage) sefc.getResourceList().get(0)).getRepositoryThresholdStatus() == status;
					}
				}
			}
		} catch (Exception e) {
			logger.throwable(e);
		}
		return isValid;
	}

	// the jobs below run on the HMC, which keeps the events

	public NIConfigQueryResult getSystemEvents() throws NIUnsupportedException {
		// Always throws, as do the other calls below, whatever the arguments.
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigQueryResult getSystemEvents(NISystemEventID startEventID, int maxNumberToReturn) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigQueryResult getSystemEvent(NISystemEventID eventID) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIHMCSystemEventEnablement isSystemEventEnabled() throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigResult markSystemEventActive(NISystemEventID eventID) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigResult markSystemEventInactive(NISystemEventID eventID) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigResult validateSystemEvents() throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigQueryResult getSystemEvents(int[] eventTypes) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}

	public NIConfigQueryResult getSystemEvents(Calendar fromTime, Calendar toTime, int[] eventTypes) throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for running on LPAR.");
	}
}
