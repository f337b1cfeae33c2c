/*
 * Handles each beacon request in one of two ways: as resource manager actions and queries, one per
 * volume, extent or pool, made through the inherited executeAction and executeQueryAction, or, for
 * the two capacity queries, as channel programs sent to the driver. The driver path does not read
 * replies here. sendToDriver first stores an escrow and a result builder in the shared outstanding
 * request table under a fresh request ID and then sends; the caller gets the escrow's IOU, which
 * the builder fills from the replies. The per-item methods return results in the order of their
 * input, while each driver query returns one result that covers all its tiers or volumes.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIBeaconConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.beacon.NIBeaconExtentDistQueryResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.beacon.NIBeaconTierConfigQueryResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconAssignOrder;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconTargetTier;
import com.ibm.storage.ess.ni.results.NIBeaconConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIBeaconStatusQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIBeaconTierDefinitionQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIBeaconService;

/**
 * Places volumes and extents on the tiers (classes of drives) of their extent pool. The
 * assignments are kept by the node's resource manager with the volumes, which answers their
 * status and the tiers of a pool; the capacity of a pool's tiers and the spread of volumes over
 * them come from the storage driver, whose replies the beacon result builders read. Capacities are
 * in MB (cylinders for CKD pools).
 */
public class NIBeaconServiceAgent extends NIConfigServiceAgent implements NIBeaconService {

	private static final Logger logger = NILoggerFactory.getLogger(NIBeaconServiceAgent.class);

	private static final String VOLUME_CLASS = NIVolumeConverter.Constants.CLASS_NAME;
	private static final String POOL_CLASS = NIExtentPoolConverter.Constants.CLASS_NAME;

	/** Sub-orders of the driver's order 0x18: the tier configuration of a pool, the extent spread of a volume. */
	private static final int TIER_CONFIGURATION_QUERY = 0x5C;
	private static final int EXTENT_DISTRIBUTION_QUERY = 0x5D;
	/** Channel programs in one request message. */
	private static final int MAX_PROGRAMS_PER_REQUEST = 32;
	/**
	 * The timeout that each driver request is stored with in the outstanding request table.
	 */
	private static final long DRIVER_TIMEOUT = 120000L;

	/**
	 * The shared table, from getInstance, in which sendToDriver stores each request's escrow and
	 * builder under its request ID.
	 */
	private final NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();

	@Override
	public NIBeaconConfigResult[] assignVolumes(NIVolumeID[] volumeIDs, NIBeaconOption[] options) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The input is built once, before the loop, so a missing target tier fails the whole call
		// before any volume is touched. It passes no extents, where assignExtents passes the
		// caller's list.
		CtStructuredData input = NIBeaconConverter.toAssignTierAction(targetTier(options), assignOrder(options), new int[0]);
		NIBeaconConfigResult[] results = new NIBeaconConfigResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			// Each volume is its own action, and its result takes the volume's place in the array.
			// A failure reported by the action becomes an unsuccessful entry, while a thrown
			// NIServerException ends the call.
			results[i] = volumeAction(volumeIDs[i], NIBeaconConverter.Constants.RsrcAct.ASSIGN_TIER, input);
		}
		return results;
	}

	@Override
	public NIBeaconConfigResult[] assignExtents(NIVolumeID volumeID, int[] extents, NIBeaconOption[] options)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The assign order is always 0 here, so any NIBeaconAssignOrder option is ignored; the one
		// result covers the whole extent list.
		return new NIBeaconConfigResult[] { volumeAction(volumeID, NIBeaconConverter.Constants.RsrcAct.ASSIGN_TIER,
				NIBeaconConverter.toAssignTierAction(targetTier(options), 0, extents)) };
	}

	@Override
	public NIBeaconConfigResult[] unassignVolumes(NIVolumeID[] volumeIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIBeaconConfigResult[] results = new NIBeaconConfigResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			// An empty extent list, as in assignVolumes, where unassignExtents passes the caller's
			// extents.
			results[i] = volumeAction(volumeIDs[i], NIBeaconConverter.Constants.RsrcAct.UNASSIGN_TIER, NIBeaconConverter.toUnassignTierAction(new int[0]));
		}
		return results;
	}

	@Override
	public NIBeaconConfigResult[] unassignExtents(NIVolumeID volumeID, int[] extents) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return new NIBeaconConfigResult[] { volumeAction(volumeID, NIBeaconConverter.Constants.RsrcAct.UNASSIGN_TIER,
				NIBeaconConverter.toUnassignTierAction(extents)) };
	}

	@Override
	public NIBeaconStatusQueryResult[] queryVolumeAssignStatus(NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIBeaconStatusQueryResult[] results = new NIBeaconStatusQueryResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			// status gets -1 as the extent for a whole volume, where queryExtentAssignStatus
			// passes real extent numbers; the -1 goes both into the converter and into any failed
			// result.
			results[i] = status(volumeIDs[i], -1);
		}
		return results;
	}

	@Override
	public NIBeaconStatusQueryResult[] queryExtentAssignStatus(NIVolumeID volumeID, int[] extents) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIBeaconStatusQueryResult[] results = new NIBeaconStatusQueryResult[extents.length];
		// One query per extent, all on the same volume; an empty extent array gives an empty
		// result array and no query.
		for (int i = 0; i < extents.length; i++) {
			results[i] = status(volumeID, extents[i]);
		}
		return results;
	}

	@Override
	public NIBeaconTierDefinitionQueryResult[] queryTierDefinition(NIExtentPoolID[] extentPoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIBeaconTierDefinitionQueryResult[] results = new NIBeaconTierDefinitionQueryResult[extentPoolIDs.length];
		for (int i = 0; i < extentPoolIDs.length; i++) {
			// Each pool gets its own query with a converter built for that pool and extent -1; the
			// result is cast to the tier definition type that the query is asked to build.
			results[i] = (NIBeaconTierDefinitionQueryResult) executeQueryAction(POOL_CLASS, extentPoolIDs[i],
					new NIBeaconConverter(extentPoolIDs[i], -1), NIBeaconConverter.Constants.RsrcAct.QUERY_TIER_DEFINITION,
					NIBeaconConverter.toPoolAction(), NIBeaconTierDefinitionQueryResultImpl.class);
		}
		return results;
	}

	/**
	 * Capacities in MB, the unit this node answers in.
	 */
	@Override
	public NIBeaconTierConfigQueryResult[] queryTierConfiguartion(NIExtentPoolID extentPoolID, NIBeaconTargetTier[] tiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Delegates with the MB option, so checkUnit always passes on this path.
		return queryTierConfiguartion(extentPoolID, tiers, NICapacityUnitMBOption.OPTION);
	}

	/**
	 * One channel program per tier; the builder reads which tier a response is of from the index
	 * carried in its ESSNI data.
	 */
	@Override
	public NIBeaconTierConfigQueryResult[] queryTierConfiguartion(NIExtentPoolID extentPoolID, NIBeaconTargetTier[] tiers,
			NICapacityUnitOption unit) throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		// The unit is checked before the empty case, so a non-MB unit is refused even when no
		// tiers are given.
		checkUnit(unit);
		if (tiers.length == 0) {
			return new NIBeaconTierConfigQueryResult[0];
		}
		// tierNumbers keeps the tier of each program at the same index, which lets the builder map
		// a reply's index back to its tier.
		int[] tierNumbers = new int[tiers.length];
		byte[][] programs = new byte[tiers.length][];
		for (int i = 0; i < tiers.length; i++) {
			tierNumbers[i] = tiers[i].getTier();
			byte[] ccw = new byte[16];
			ccw[0] = (byte) 0x18;
			ccw[6] = (byte) TIER_CONFIGURATION_QUERY;
			// The pool number is stored at offset 10 with width 2; bytes 4 and 5 stay zero, so
			// sendToDriver passes 0 and 0 as the address for these programs.
			NIByteArrayServices.storeNumberIntoCCW(ccw, 10, 2, extentPoolID.getExtentPoolNumber());
			// The cast keeps only the low 8 bits of the tier number.
			ccw[12] = (byte) tierNumbers[i];
			programs[i] = ccw;
		}
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(NIBeaconTierConfigQueryResult.class);
		sendToDriver(escrow, new NIBeaconTierConfigQueryResultBuilder(extentPoolID, tierNumbers), programs);
		// One result for all the requested tiers, filled once the builder has read the replies.
		return new NIBeaconTierConfigQueryResult[] { (NIBeaconTierConfigQueryResult) escrow.issueIou() };
	}

	@Override
	public NIBeaconExtentDistQueryResult[] queryExtentDistribution(NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return queryExtentDistribution(volumeIDs, NICapacityUnitMBOption.OPTION);
	}

	/**
	 * One channel program per volume, addressed to it; the builder reads which volume a response
	 * is of from the index carried in its ESSNI data.
	 */
	@Override
	public NIBeaconExtentDistQueryResult[] queryExtentDistribution(NIVolumeID[] volumeIDs, NICapacityUnitOption unit)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		checkUnit(unit);
		if (volumeIDs.length == 0) {
			return new NIBeaconExtentDistQueryResult[0];
		}
		byte[][] programs = new byte[volumeIDs.length][];
		for (int i = 0; i < volumeIDs.length; i++) {
			// A 12-byte program addressed to the volume. Its LSS number goes into byte 4 and its
			// volume number into byte 5, and sendToDriver reads both back as the address it passes
			// on.
			byte[] ccw = new byte[12];
			ccw[0] = (byte) 0x18;
			ccw[4] = (byte) volumeIDs[i].getLSS().getLSSNumber();
			ccw[5] = (byte) volumeIDs[i].getVolNumber();
			ccw[6] = (byte) EXTENT_DISTRIBUTION_QUERY;
			programs[i] = ccw;
		}
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(NIBeaconExtentDistQueryResult.class);
		sendToDriver(escrow, new NIBeaconExtentDistQueryResultBuilder(volumeIDs), programs);
		// As with the tier query, one result covers all volumes and is filled from the replies by
		// the builder.
		return new NIBeaconExtentDistQueryResult[] { (NIBeaconExtentDistQueryResult) escrow.issueIou() };
	}

	@Override
	public NIBeaconConfigResult[] resetAssignStatus(NIExtentPoolID[] extentPoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIBeaconConfigResult[] results = new NIBeaconConfigResult[extentPoolIDs.length];
		for (int i = 0; i < extentPoolIDs.length; i++) {
			NIConfigResult reset = executeAction(POOL_CLASS, extentPoolIDs[i], new NIBeaconConverter(extentPoolIDs[i], -1),
					NIBeaconConverter.Constants.RsrcAct.RESET_TIER_ASSIGNMENT, NIBeaconConverter.toPoolAction());
			// The pool's result is rewrapped with the pool ID, its success flag and its code.
			results[i] = new NIBeaconConfigResultImpl(extentPoolIDs[i], reset.isSuccessful(), reset.getCode());
		}
		return results;
	}

	private NIBeaconConfigResult volumeAction(NIVolumeID id, String action, CtStructuredData input) throws NIServerException {
		NIConfigResult result = executeAction(VOLUME_CLASS, id, new NIBeaconConverter(id, -1), action, input);
		// A volume's config result is rewrapped with its ID, success flag and code, so each entry
		// names the volume it is about.
		return new NIBeaconConfigResultImpl(id, result.isSuccessful(), result.getCode());
	}

	private NIBeaconStatusQueryResult status(NIVolumeID id, int extent) throws NIServerException {
		NIBeaconConverter converter = new NIBeaconConverter(id, extent);
		NIBeaconStatusQueryResult result = (NIBeaconStatusQueryResult) executeQueryAction(VOLUME_CLASS, id, converter,
				NIBeaconConverter.Constants.RsrcAct.QUERY_TIER_ASSIGNMENT, converter.toQueryTierAssignmentAction(),
				NIBeaconStatusQueryResultImpl.class);
		// A failed query result is replaced by one that carries the requested volume and extent,
		// so the caller can tell which item failed; successful results are returned as the query
		// built them.
		return result.isSuccessful() ? result : new NIBeaconStatusQueryResultImpl(id, extent, false, result.getCode());
	}

	/**
	 * Sends the channel programs to the driver, at most MAX_PROGRAMS_PER_REQUEST to a message, all
	 * under one request whose replies the builder turns into the escrow's results. The ESSNI data
	 * of each program is its index.
	 */
	private void sendToDriver(NIEscrow escrow, NIResultsBuilder builder, byte[][] programs)
			throws NIServerException {
		// The request is stored before anything is sent, so the table holds the escrow and builder
		// before any reply to that ID can come back.
		Integer requestID = ort.getNIRequestID().generateRequestID();
		ort.storeOutstandingRequest(requestID, escrow, builder, DRIVER_TIMEOUT);
		NIPabsByteOS pabs = new NIPabsByteOS(247, requestID.intValue());
		byte[] essniData = new byte[16];
		int done = 0;
		// done counts programs over all messages. For 70 programs, count is 32, then 32, then 6,
		// so three messages go out, one after another, each through sendSyncRequest.
		while (done < programs.length) {
			int count = Math.min(MAX_PROGRAMS_PER_REQUEST, programs.length - done);
			for (int i = 0; i < count; i++, done++) {
				// The ESSNI data carries the global index, 0 to 69 in that example and not
				// restarting per message, so the builder can match every reply to its tier or
				// volume.
				NIByteArrayServices.storeNumberIntoCCW(essniData, 0, 4, done);
				// The second argument counts down the programs left in this message, including
				// this one, for example 32, 31, ..., 1. The last two are bytes 4 and 5 of the
				// program, read as unsigned.
				pabs.addPabiArray(programs[done], count - i, programs[done].length, programs[done][4] & 0xFF, programs[done][5] & 0xFF, essniData);
			}
			NICpssddInterface.getInstance().sendSyncRequest(pabs.toByteArray());
			pabs.closeOS();
		}
	}

	private static int targetTier(NIBeaconOption[] options) throws NIParameterInvalidServerException {
		// The first NIBeaconTargetTier among the options wins; null options are treated like an
		// empty array.
		for (int i = 0; (options != null) && (i < options.length); i++) {
			if (options[i] instanceof NIBeaconTargetTier) {
				return ((NIBeaconTargetTier) options[i]).getTier();
			}
		}
		// The missing tier is logged and then thrown as an invalid parameter, with 2 and the
		// options in the exception.
		logger.error("No target tier among the beacon options");
		throw new NIParameterInvalidServerException(2, options, "No target tier given");
	}

	private static int assignOrder(NIBeaconOption[] options) {
		for (int i = 0; (options != null) && (i < options.length); i++) {
			if (options[i] instanceof NIBeaconAssignOrder) {
				return ((NIBeaconAssignOrder) options[i]).getPriority();
			}
		}
		// With no NIBeaconAssignOrder option, the order passed to the action is 0.
		return 0;
	}

	private static void checkUnit(NICapacityUnitOption unit) throws NIUnsupportedException {
		// The MB test is shared with NILogicalConfigurationServiceAgent.
		if (!NILogicalConfigurationServiceAgent.isMBOption(unit)) {
			throw new NIUnsupportedException("Capacities are given in MB only");
		}
	}
}
