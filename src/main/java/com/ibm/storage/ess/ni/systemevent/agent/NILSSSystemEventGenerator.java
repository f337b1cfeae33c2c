package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the logical subsystem events. The LSS events (NILSSEventImpl and its created,
 * changed and deleted kinds) carry no LSS, so none of them gives a system event.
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
