/*
 * Builds at most one system event per event: a locked user event becomes one NISystemEventImpl,
 * and every other event gives an empty list.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIUserLockedEventImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the HMC's security events (NISecurityServiceAgent hands them to the event
 * monitor). A locked user account gives the warning event 198, the user name its first parameter
 * and so its resource; no other account or policy event has a system event type.
 */
public class NISecuritySystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NISecuritySystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		List result = new ArrayList();
		if (event instanceof NIUserLockedEventImpl) {
			String userName = ((NIUserLockedEventImpl) event).getUserName();
			// The same user name fills both arrays, as the event's parameter and as its resource;
			// a null name is passed on unchanged.
			result.add(new NISystemEventImpl(198, 2, new Object[] { userName }, new String[] { userName }));
		}
		return result;
	}
}
