/*
 * Returns a fresh empty list for every event of any kind, so the generating thread queues no
 * system event on this generator's behalf.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the extent pool events. No system event type stands for a pool's changes, so
 * none gives a system event; capacity and repository states are polled (NIPoolSystemEventPoller).
 */
public class NIPoolSystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NIPoolSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		return new ArrayList();
	}
}
