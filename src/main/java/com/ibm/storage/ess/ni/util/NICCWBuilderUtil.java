/*
 * Collects the IDs of the volumes this node owns within a volume range. It reads existence,
 * ownership and per-LSS volume bounds from the shared agent cache, and keeps nothing between
 * calls.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the agents that build channel command words (CCWs) for the storage driver.
 */
public class NICCWBuilderUtil {

	private NICCWBuilderUtil() {
	}

	/**
	 * The volumes from start to end (both included) that exist in the agent cache and belong to an
	 * LSS owned by this node, in order. Across LSSs, the first LSS runs from start to its last
	 * cached volume, the LSSs between are taken whole and the last runs from its first cached
	 * volume to end. The IDs carry the ESS and LSS of start.
	 */
	public static NIVolumeID[] getArrayOfOwnedVolumesFromRange(Logger logger, NIVolumeID start, NIVolumeID end) {
		List volumes = new ArrayList();
		NILSSID startLss = start.getLSS();
		int firstLss = startLss.getLSSNumber();
		int lastLss = end.getLSS().getLSSNumber();
		// Example: start LSS 1 volume 0x10 and end LSS 3 volume 5 take LSS 1 from 0x10 to its last
		// cached volume, LSS 2 from first to last, and LSS 3 from its first volume to 5. An end
		// LSS below the start LSS gives an empty array.
		for (int lss = firstLss; lss <= lastLss; lss++) {
			// LSSs absent from the cache, or not locally owned, add nothing.
			if (!NIAgentCache.CACHE.exists(lss) || !NIAgentCache.CACHE.isLocallyOwned(lss)) {
				continue;
			}
			int firstVol = (lss == firstLss) ? start.getVolNumber() : NIAgentCache.CACHE.getFirstVolNum(lss);
			int lastVol = (lss == lastLss) ? end.getVolNumber() : NIAgentCache.CACHE.getLastVolNum(lss);
			NILSSID lssID = new NILSSID(startLss.getESS(), lss);
			for (int vol = firstVol; vol <= lastVol; vol++) {
				// Numbers inside the bounds are probed one by one, so gaps within an LSS are
				// skipped.
				if (NIAgentCache.CACHE.exists(lss, vol)) {
					volumes.add(new NIVolumeID(lssID, vol));
				}
			}
		}
		logger.debug_general("Owned volumes from " + start + " to " + end + ": " + volumes.size());
		return (NIVolumeID[]) volumes.toArray(new NIVolumeID[volumes.size()]);
	}
}
