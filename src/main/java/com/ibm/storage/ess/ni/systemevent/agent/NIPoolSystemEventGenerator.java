package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns extent pool changes into system events: 80 when the pool is renamed, 81 when its extent
 * limit or threshold changes. Capacity and repository states are polled (NIPoolSystemEventPoller).
 */
public class NIPoolSystemEventGenerator extends NIAbstractSystemEventGenerator {

	public NIPoolSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	@Override
	public List generateFromEvent(NIEventImpl event) {
		List systemEvents = new ArrayList();
		if (!(event instanceof NIExtentPoolChangedEvent)) {
			return systemEvents;
		}
		NIExtentPool oldPool = ((NIExtentPoolChangedEvent) event).getOldResource();
		NIExtentPool newPool = ((NIExtentPoolChangedEvent) event).getNewResource();
		if (oldPool == null || newPool == null) {
			return systemEvents;
		}
		NIExtentPoolID poolID = newPool.getID();
		int number = poolID.getExtentPoolNumber();
		String oldName = NIConfigurationAdvisor.decoratePoolName(oldPool.getUserName(), number);
		String newName = NIConfigurationAdvisor.decoratePoolName(newPool.getUserName(), number);
		if (!newName.equals(oldName)) {
			systemEvents.add(new NISystemEventImpl(80, 1,
					new Object[] { poolID, oldPool.getUserName(), newPool.getUserName() },
					new String[] { oldName, newName }));
		}
		if (oldPool.getExtentLimit() != newPool.getExtentLimit()
				|| oldPool.getExtentThreshold() != newPool.getExtentThreshold()) {
			// Limit and threshold are fractions of the pool's capacity, shown as percentages.
			systemEvents.add(new NISystemEventImpl(81, 1,
					new Object[] { poolID, new Float(newPool.getExtentLimit()), new Float(newPool.getExtentThreshold()) },
					new String[] { newName, Math.round(newPool.getExtentLimit() * 100) + "%",
							Math.round(newPool.getExtentThreshold() * 100) + "%" }));
		}
		return systemEvents;
	}

	/**
	 * A pool belongs to the server that owns its number (even or odd).
	 */
	@Override
	public boolean ownResourceLocally(NIEventImpl event) {
		if (event instanceof NIExtentPoolChangedEvent && ((NIExtentPoolChangedEvent) event).getNewResource() != null) {
			return NIAgentCache.CACHE.isLocallyOwned(((NIExtentPoolChangedEvent) event).getNewResource().getID()
					.getExtentPoolNumber());
		}
		return true;
	}
}
