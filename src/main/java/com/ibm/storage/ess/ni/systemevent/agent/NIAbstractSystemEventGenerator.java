/*
 * Gives the system event generators a shared base: it keeps the agent, treats every event as
 * raised locally unless a subclass overrides ownResourceLocally, and offers helpers that fetch the
 * storage image and volume names. The image helpers go through NISystemEventUtil and the name
 * helper through the logical configuration service the caller passes in. Subclasses implement
 * generateFromEvent and call these helpers while building their system events. Nothing is cached
 * here, so each helper call queries again.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the system event generators: keeps the agent (whose services the generators query) and
 * names the storage image for the event texts.
 */
public abstract class NIAbstractSystemEventGenerator implements NISystemEventGenerator {
	private static final Logger logger = NILoggerFactory.getLogger(NIAbstractSystemEventGenerator.class);

	/**
	 * Set once by the constructor; subclasses reach the agent's services through it.
	 */
	protected NISystemEventAgent agent;

	public NIAbstractSystemEventGenerator(NISystemEventAgent agent) {
		this.agent = agent;
	}

	public abstract List generateFromEvent(NIEventImpl event);

	/**
	 * Events that are not about a resource owned by one server are raised wherever they arrive.
	 */
	public boolean ownResourceLocally(NIEventImpl event) {
		return true;
	}

	/**
	 * @return the storage image as it is now, null when it cannot be queried
	 */
	protected NIESS getESS() {
		return NISystemEventUtil.getESS(agent);
	}

	/**
	 * @return the name of the storage image as events show it
	 */
	protected String decorateESSName() {
		// Queries the storage image anew on every call, so two calls can name the image
		// differently if it changes in between.
		return decorateESSName(getESS());
	}

	/**
	 * @return the user name followed by the ID, the ID alone without a user name, "" without an ESS
	 */
	protected String decorateESSName(NIESS ess) {
		return NISystemEventUtil.decorateESSName(ess);
	}

	/**
	 * Looks up the user names of volumes in one query.
	 * 
	 * @param volumeIDs NIVolumeID instances
	 * @return volume ID to user name in the order of the IDs, "" for a volume the query did not
	 *         return; null when the query fails or there is no service
	 */
	protected Map queryVolumeNames(List volumeIDs, NILogicalConfigurationService service) {
		// A missing input gives null, the same answer as a failed query, so callers cannot tell
		// the two cases apart.
		if (service == null || volumeIDs == null) {
			return null;
		}
		try {
			// All IDs go into one getVolumes call. A list holding anything but NIVolumeID makes
			// toArray throw ArrayStoreException, which the catch below turns into null.
			NIConfigQueryResult result = service.getVolumes((NIVolumeID[]) volumeIDs.toArray(new NIVolumeID[volumeIDs.size()]));
			if (result == null || !result.isSuccessful() || result.getResourceList() == null) {
				logger.warning("Failed to query the names of " + volumeIDs.size() + " volumes");
				return null;
			}
			// The query's volumes are first keyed by their ID, with a null user name stored as "".
			Map found = new HashMap();
			for (int i = 0; i < result.getResourceList().size(); i++) {
				NIVolume volume = (NIVolume) result.getResourceList().get(i);
				found.put(volume.getID(), volume.getUserName() == null ? "" : volume.getUserName());
			}
			// The result is rebuilt in the order of volumeIDs, not of the query. IDs [v1, v2] with
			// only v2 returned, named db, give {v1="", v2="db"}. A duplicated ID keeps one entry
			// at its first position.
			Map names = new LinkedHashMap();
			for (int i = 0; i < volumeIDs.size(); i++) {
				Object name = found.get(volumeIDs.get(i));
				names.put(volumeIDs.get(i), name == null ? "" : name);
			}
			return names;
		} catch (Exception e) {
			logger.throwable(e);
			return null;
		}
	}
}
