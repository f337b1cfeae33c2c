/*
 * Builds the display names that system event texts use for a storage image, extent pool, volume,
 * volume group and resource group, and maps a volume's two state codes to one event state. Name
 * lookups go through the agent's domain service or logical configuration service. Each lookup is
 * wrapped so that a failure is logged at debug level and the plain label is returned. All methods
 * are static, and the class holds no state besides the logger and the data-state table.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;

/**
 * Names of resources for the texts of system events, looked up through the services of the system
 * event agent, and the consolidated volume state. A failed lookup gives the name without the user
 * name, never an exception.
 */
public class NISystemEventUtil {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventUtil.class);

	/**
	 * Consolidated volume states (named by NISystemEventConverter.fromNIVolumeState) by data state,
	 * 0 to 11. Errors are 1-3, 5-8 and 10-12, warnings 4 and 21-25, information 13-20.
	 */
	private static final int[] DATA_STATE_TO_VOLUME_STATE = { 13, 4, 21, 6, 22, 7, 8, 23, 13, 6, 7, 10 };

	private NISystemEventUtil() {
	}

	/**
	 * The storage image: from the domain service (HMC), else from the logical configuration agent
	 * of this storage server, whose getESSs() is not part of the service interface (it is called by
	 * name, so that this class does not need the storage server's agent classes). Null when neither
	 * answers.
	 */
	static NIESS getESS(NISystemEventAgent agent) {
		// A null agent is answered with null before any service is touched, so getEssName turns it
		// into an empty string.
		if (agent == null) {
			return null;
		}
		try {
			NIConfigQueryResult result = null;
			// The domain service wins whenever it is present. The logical configuration service is
			// asked only when the domain service is null, and with neither service the result
			// stays null and the method returns null.
			if (agent.getDomainService() != null) {
				result = agent.getDomainService().getESSs();
			} else if (agent.getLogicalConfigurationService() != null) {
				Object service = agent.getLogicalConfigurationService();
				// Reflection finds only a public no-argument getESSs on the runtime class. A
				// missing method, an exception thrown inside it (wrapped by invoke) or a result of
				// another type all land in the catch below.
				result = (NIConfigQueryResult) service.getClass().getMethod("getESSs").invoke(service);
			}
			// An unsuccessful result is treated like an empty list, and with several images only
			// the first one is returned.
			List list = (result != null && result.isSuccessful()) ? result.getResourceList() : null;
			if (list != null && list.size() > 0) {
				return (NIESS) list.get(0);
			}
		} catch (Exception e) {
			logger.debug_general("Failed to query the storage image");
			logger.throwable(e);
		}
		return null;
	}

	/**
	 * Example: a user name of prod gives prod followed by the ID in parentheses. A null or
	 * all-blank user name gives the ID alone, and a null image gives an empty string; a non-blank
	 * name is used untrimmed.
	 */
	static String decorateESSName(NIESS ess) {
		if (ess == null) {
			return "";
		}
		String id = String.valueOf(ess.getID());
		String name = ess.getUserName();
		return (name == null || name.trim().length() == 0) ? id : name + " (" + id + ")";
	}

	/**
	 * @return the name of the storage image of the agent's server as events show it
	 */
	public static String getEssName(NISystemEventAgent agent) {
		return decorateESSName(getESS(agent));
	}

	public static String getPoolNameFromID(NISystemEventAgent agent, NIExtentPoolID poolID) {
		// Without a pool ID there is nothing to decorate, so the empty string is returned and no
		// query is made.
		if (poolID == null) {
			return "";
		}
		String userName = null;
		// userName stays null when there is no agent or service, or when the query fails or
		// returns no pool; decoratePoolName then gets null together with the pool number.
		NILogicalConfigurationService lcs = (agent == null) ? null : agent.getLogicalConfigurationService();
		if (lcs != null) {
			try {
				// The query is for one ID only, so the first resource of the list is the pool
				// asked for.
				List pools = resources(lcs.getExtentPools(new NIExtentPoolID[] { poolID }));
				if (pools != null && pools.size() > 0) {
					userName = ((NIExtentPool) pools.get(0)).getUserName();
				}
			} catch (Exception e) {
				logger.debug_general("Failed to query extent pool " + poolID);
				logger.throwable(e);
			}
		}
		return NIConfigurationAdvisor.decoratePoolName(userName, poolID.getExtentPoolNumber());
	}

	public static String getVolumeNameFromID(NISystemEventAgent agent, NIVolumeID volumeID) {
		String userName = null;
		NILogicalConfigurationService lcs = (agent == null) ? null : agent.getLogicalConfigurationService();
		// Unlike getPoolNameFromID, a null volume ID is not answered early: the query is skipped,
		// but decorateVolumeName still receives the null ID.
		if (lcs != null && volumeID != null) {
			try {
				List volumes = resources(lcs.getVolumes(new NIVolumeID[] { volumeID }));
				if (volumes != null && volumes.size() > 0) {
					userName = ((NIVolume) volumes.get(0)).getUserName();
				}
			} catch (Exception e) {
				logger.debug_general("Failed to query volume " + volumeID);
				logger.throwable(e);
			}
		}
		return NIConfigurationAdvisor.decorateVolumeName(userName, volumeID);
	}

	/**
	 * Volume groups have no user name: the label is V and the number.
	 */
	public static String getVolumeGroupNameFromID(NISystemEventAgent agent, NIVolumeGroupID volumeGroupID) {
		return (volumeGroupID == null) ? "" : "V" + volumeGroupID.getVolumeGroupNumber();
	}

	/**
	 * Resource groups have no user name: the label is RG and the number.
	 */
	public static String getResourceGroupLabelFromID(NISystemEventAgent agent, NIResourceGroupID resourceGroupID) {
		return (resourceGroupID == null) ? "" : "RG" + resourceGroupID.getResourceGroupNumber();
	}

	/**
	 * @return the value in upper case hex with at least the given number of digits, e.g. 0A
	 */
	public static String intToNDigitHex(int value, int digits) {
		return NISystemEventConverter.toHexString(value, digits);
	}

	/**
	 * Combines the configuration and data states of a volume (NIVolume constants) into the one
	 * state that events report: a configuration error wins, then a data state other than normal,
	 * then the configuration state. 0 for a state not known here.
	 */
	public static int getConsolidateVolumeState(int configState, int dataState) {
		// Configuration error states are checked first, so they override any data state:
		// CONFIGURATION_ERROR with any data state gives 1.
		switch (configState) {
		case NIVolume.CONFIGURATION_STATE_CONFIGURATION_ERROR:
			return 1;
		case NIVolume.CONFIGURATION_STATE_RECONFIGURATION_ERROR:
			return 2;
		case NIVolume.CONFIGURATION_STATE_MIGRATION_ERROR:
			return 3;
		case NIVolume.CONFIGURATION_STATE_DECONFIGURATION_ERROR:
			return 5;
		case NIVolume.CONFIGURATION_STATE_CONFIGURATION_PENDING_ERROR:
			return 11;
		case NIVolume.CONFIGURATION_STATE_TRANSPOSITION_ERROR:
			return 12;
		default:
			break;
		}
		// Example: a configuration state of normal with data state 3 reads index 3 of the table
		// and gives 6, while a data state outside 1 to 11 gives 0. Only a normal data state
		// reaches the configuration-state switch below.
		if (dataState != NIVolume.DATA_STATE_NORMAL) {
			return (dataState > 0 && dataState < DATA_STATE_TO_VOLUME_STATE.length) ? DATA_STATE_TO_VOLUME_STATE[dataState] : 0;
		}
		switch (configState) {
		case NIVolume.CONFIGURATION_STATE_NORMAL:
			return 13;
		case NIVolume.CONFIGURATION_STATE_CONFIGURING:
			return 14;
		case NIVolume.CONFIGURATION_STATE_PENDING:
			return 15;
		case NIVolume.CONFIGURATION_STATE_RECONFIGURING:
			return 16;
		case NIVolume.CONFIGURATION_STATE_MIGRATING:
			return 17;
		case NIVolume.CONFIGURATION_STATE_DECONFIGURING:
			return 18;
		case NIVolume.CONFIGURATION_STATE_MERGING:
			return 19;
		case NIVolume.CONFIGURATION_STATE_MIGRATION_PAUSED:
			return 20;
		case NIVolume.CONFIGURATION_STATE_MIGRATION_CANCELED:
			return 25;
		case NIVolume.CONFIGURATION_STATE_CONFIGURATION_OUT_OF_SYNC:
			return 24;
		default:
			// Error states were already returned by the first switch, so only codes known to
			// neither switch get here.
			return 0;
		}
	}

	/**
	 * Shared by the pool and volume lookups. It gives null for a null or unsuccessful result, so
	 * callers test only for a null or empty list.
	 */
	private static List resources(NIConfigQueryResult result) {
		return (result != null && result.isSuccessful()) ? result.getResourceList() : null;
	}
}
