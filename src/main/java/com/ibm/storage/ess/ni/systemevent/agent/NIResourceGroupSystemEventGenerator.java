/*
 * Returns a new empty list for every event it is given, and the inherited ownResourceLocally lets
 * it see every event, so the generating thread adds nothing to the system event queue for it.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the resource group events. No event of this server carries a resource group
 * (volume scope changes are NIVolumeSystemEventGenerator's event 72), so none gives a system event.
 */
public class NIResourceGroupSystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NIResourceGroupSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		return new ArrayList();
	}
}
