/*
 * Lists the volume IDs of a set of LSSs, optionally narrowed to one volume group. When a group ID
 * is given, filterQueryVolumes first asks the agent for that group's volume mask. It then queries
 * the volumes of the LSSs through the same agent and keeps each volume whose ID is in the mask. If
 * either query fails, the call ends with an empty, unsuccessful result that carries that query's
 * code.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIFilteredQueryResultImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the filtered volume queries of the logical configuration agent: the IDs of the volumes
 * of the given LSSs (in the order the resource manager keeps them), and, when a volume group is
 * given, only those in that group.
 */
public class NIFilteredQueryAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIFilteredQueryAgent.class);

	/**
	 * @param agent  the agent whose resource manager session is used
	 * @param filter the conditions of the client; they hold no criterion besides the LSSs and the
	 *               volume group
	 * @return the volume IDs of the LSSs; a failed volume or group query gives its code
	 */
	public static NIFilteredQueryResult filterQueryVolumes(NIConfigServiceAgent agent, NILSSID[] lss, NIFilter filter,
			NIVolumeGroupID vgid) throws NIServerException {
		// Stays null when no group is given, which the loop below takes as keeping every volume.
		List group = null;
		if (vgid != null) {
			NIConfigQueryResult mask = (NIConfigQueryResult) agent.executeQueryAction(NIVolumeGroupConverter.Constants.CLASS_NAME, vgid,
					new NIVolumeGroupConverter(), NIVolumeGroupConverter.Constants.RsrcAct.GET_VOLUME_MASK, null, NIConfigQueryResultImpl.class);
			if (!mask.isSuccessful()) {
				return new NIFilteredQueryResultImpl(new ArrayList(), false, mask.getCode());
			}
			// The mask query answers with a single entry, the group's volume list, whose IDs are
			// later matched by contains and so by equals.
			group = ((NIVolumeGroupVolumeList) mask.getResourceList().get(0)).getVolumesInVolumeGroup();
		}
		NIVolumeConverter converter = new NIVolumeConverter();
		NIConfigQueryResult volumes = agent.executeQuery(NIVolumeConverter.Constants.CLASS_NAME, agent.createIdQueryString(lss, converter),
				converter);
		if (!volumes.isSuccessful()) {
			logger.error("Volumes of the LSSs not read: " + volumes.getCode());
			return new NIFilteredQueryResultImpl(new ArrayList(), false, volumes.getCode());
		}
		List ids = new ArrayList();
		for (Object volume : volumes.getResourceList()) {
			Object id = ((NIResource) volume).getID();
			// For example, volumes A, B and C of the LSSs and a group holding B and D give just B;
			// D is dropped because it is not among the LSS volumes.
			if (group == null || group.contains(id)) {
				ids.add(id);
			}
		}
		return new NIFilteredQueryResultImpl(ids, true, 0L);
	}
}
