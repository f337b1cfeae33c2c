package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the HMC's security events (NISecurityServiceAgent hands them to the event
 * monitor). The user account and policy events keep their user and policy names to themselves,
 * so none of them gives a system event (a locked account would be event 198, its user name first).
 */
public class NISecuritySystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NISecuritySystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		return new ArrayList();
	}
}
