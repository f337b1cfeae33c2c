/*
 * Detects changes in mArray extent usage and turns them into capacity events. Each poll maps rank
 * IDs to mArray IDs from the logical configuration's array list and queries extent usage for those
 * ranks. Each result is compared with the one stored from the previous poll in arrayAllocatedMap.
 * The first completed poll only fills that map; later polls emit a code 2 event whenever the
 * extent, allocated, migrating-target or migrating-source count differs. Polling runs only on the
 * leader node with a valid ESS ID.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.sfiserver.NIMArrayConfigServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NIMArraySystemEventPoller class is used to poll mArray capacity.
 */
public class NIMArraySystemEventPoller extends NISystemEventPoller {

	/**
	 * Holds the last successful extent usage result per mArray ID, replaced on every poll; it is
	 * the baseline for the next comparison.
	 */
	private HashMap arrayAllocatedMap = null;
	private NIMArrayConfigServiceAgent mArrayAgent = null;
	/**
	 * Stays true until a poll gets through its result loop. While true, mArrays with no stored
	 * result are cached without raising an event.
	 */
	private boolean firstQuery = true;

	/**
	 * Constructor for NIMArraySystemEventPoller.
	 * 
	 * @param sysEventQ
	 *            NISystemEventQueue
	 * @param agent
	 *            NISystemEventAgent
	 */
	public NIMArraySystemEventPoller(NISystemEventQueue sysEventQ, NISystemEventAgent agent) {
		super(sysEventQ, agent);
		this.mArrayAgent = agent.getMArrayConfigService();
		this.arrayAllocatedMap = new HashMap();
	}

	/**
	 * do polling
	 */
	@Override
	protected List doPolling() {
		List pollingEvents = new ArrayList();

		List capacityChangedEvents = pollArrayCapacityChangedEvent();
		if (capacityChangedEvents != null) {
			pollingEvents.addAll(capacityChangedEvents);
		}

		return pollingEvents;
	}

	private Map<NIRankID, NIMArrayID> getArrays() {
		Map<NIRankID, NIMArrayID> map = new HashMap<NIRankID, NIMArrayID>();

		try {
			NIConfigQueryResult rslt = this.agent.getLogicalConfigurationService().getArrays(essID);
			if (rslt != null && rslt.isSuccessful() && rslt.getResourceList() != null
					&& rslt.getResourceList().size() > 0) {

				for (int i = 0; i < rslt.getResourceList().size(); i++) {
					NIArray nia = (NIArray) rslt.getResourceList().get(i);
					// The mArray ID is built from the first array site's number. Arrays without a
					// rank are left out because usage is queried by rank.
					NIArraySiteID asiteID = nia.getArraySites()[0];
					NIMArrayID miaID = new NIMArrayID(this.essID, asiteID.getArraySiteNumber());
					if (nia.getRankID() != null) {
						map.put(nia.getRankID(), miaID);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and whatever was mapped before it is still returned.
			logger.throwable(e);
		}
		return map;
	}

	/**
	 * Poll the array capacity.
	 * 
	 * @return a list of NISystemEvent.
	 */
	private List pollArrayCapacityChangedEvent() {
		// Returns null rather than an empty list here, on an empty query result and on a server
		// error; doPolling accepts either.
		if (!NIAgentCache.CACHE.isLeaderNode() || !this.checkESSID()) {
			return null;
		}

		List sysEvents = new ArrayList();

		Map arrays = getArrays();

		try {
			NIRankID[] ranks = (NIRankID[]) arrays.keySet().toArray(new NIRankID[0]);

			NIExtentUsageResult[] results = this.agent.getLogicalConfigurationService().queryExtentUsage(ranks);
			if (results == null || results.length == 0) {
				// Returning here skips the firstQuery reset, so the next poll is still treated as
				// the first.
				return null;
			}

			// handle results
			for (int i = 0; i < results.length; i++) {
				NIExtentUsageResult result = results[i];

				if (!this.isSuccessful(result)) {
					continue;
				}

				NIMArrayID miaID = (NIMArrayID) arrays.get(result.getRank());

				// put the result in the map
				NIExtentUsageResult oldResult = null;
				// put stores the new result and hands back the previous one in a single step, so
				// the baseline is updated even when no event follows.
				oldResult = (NIExtentUsageResult) this.arrayAllocatedMap.put(miaID, result);

				if (oldResult == null && this.firstQuery) {
					// this is the first query, only put the value in cache
					// and do nothing
					continue;
				}

				int numExtents = result.getNumExtents();
				int preNumExtents = 0;
				int numExtentsAllocated = result.getNumExtentsAllocated();
				int preNumExtentsAllocated = 0;
				int numExtentsMigratingTarget = result.getNumExtentsMigratingTarget();
				int preNumExtentsMigratingTarget = 0;
				int numExtentsMigratingSource = result.getNumExtentsMigratingSource();
				int preNumExtentsMigratingSource = 0;

				// An mArray seen for the first time after the first poll has no previous result
				// and is compared against zeros. For example, 100 extents with 40 allocated raises
				// an event, while an all-zero usage result raises none.
				if (oldResult != null) {
					preNumExtents = oldResult.getNumExtents();
					preNumExtentsAllocated = oldResult.getNumExtentsAllocated();
					preNumExtentsMigratingTarget = oldResult.getNumExtentsMigratingTarget();
					preNumExtentsMigratingSource = oldResult.getNumExtentsMigratingSource();
				}

				if (numExtents != preNumExtents || numExtentsAllocated != preNumExtentsAllocated || 
					numExtentsMigratingTarget != preNumExtentsMigratingTarget ||
					numExtentsMigratingSource != preNumExtentsMigratingSource) {
					sysEvents.add(new NISystemEventImpl(
							2,
							1, new Object[] { miaID,
									new Integer(numExtents), new Integer(numExtentsAllocated),
									new Integer(numExtentsMigratingTarget), new Integer(numExtentsMigratingSource) }, 
									new String[] { NISystemEventConverter.fromNIMArrayID(miaID),
									String.valueOf(numExtents), String.valueOf(numExtentsAllocated),
									String.valueOf(numExtentsMigratingTarget), String.valueOf(numExtentsMigratingSource)}));
				}
			}
		} catch (NIServerException e) {
			logger.throwable(e);
			return null;
		}

		// Reached only after the loop finishes without NIServerException, which ends the
		// cache-only first pass.
		this.firstQuery = false;
		return sysEvents;
	}
}
