/*
 * Answers every event, whatever its kind, with a new empty list, so the generating thread puts
 * nothing on the system event queue for it.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the logical subsystem events. No system event type stands for the LSS events
 * (NILSSEventImpl and its created, changed and deleted kinds), so none of them gives one.
 */
public class NILSSSystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NILSSSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		return new ArrayList();
	}
}
