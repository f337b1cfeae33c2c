/*
 * Maps ranks between the resource manager's attribute rows and NIRankImpl objects, and builds the
 * inputs and decodes the answers of the rank actions. A converter built with a pool puts that
 * pool's number into the create attributes; the no-argument constructor leaves it out and -1 is
 * sent. Each action builder produces a positional CtStructuredData whose field order the action
 * relies on. convertQueryAction reads the volume and extent-usage answers by position into result
 * objects. A negative pool number means no pool, both in rows and in the extent usage answer.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignOption;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignRelease;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignReserved;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIReserveWithDepopStop;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignReservedRank;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageResultImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts ranks and the resource manager class IBM.EssRank: rows, select strings, the attributes
 * of a new rank, and the rank actions (reserve, release, assign, unassign, reassign, the volume and
 * extent queries, and the class action depopAndDelete).
 */
public class NIRankConverter implements NIResourceCreationConverter, NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIRankConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssRank";

		public interface ClassAct {
			public static final String DEPOP_AND_DELETE = "depopAndDelete";
		}

		public interface RsrcAct {
			public static final String RESERVE = "reserve";
			public static final String RELEASE = "release";
			public static final String ASSIGN = "assign";
			public static final String UNASSIGN = "unassign";
			public static final String REASSIGN = "reassign";
			public static final String QUERY_VOLUMES = "queryLogicalVolumes";
			public static final String QUERY_AUX_VOLUMES = "queryAuxiliaryVolumes";
			public static final String QUERY_EXTENT_USAGE = "queryExtentUsage";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String RANK = "rank";
			public static final String ARRAYS = "arrays";
			public static final String EXTENT_TYPE = "extentType";
			public static final String SEGMENT_POOL = "segmentPool";
			public static final String RANK_GROUP = "rankGroup";
			public static final String RAID_TYPE = "raidType";
			public static final String NUM_EXTENTS = "numExtents";
			public static final String CONFIGURATION_STATE = "configurationState";
			public static final String DATA_STATE = "dataState";
			public static final String PENDING_ACTION = "pendingAction";
			public static final String RANK_SATURATION = "rankSaturation";
			public static final String ERROR_CODE = "errorCode";
			public static final String ENCRYPTION_GROUP = "encryptionGroup";
			public static final String TARGET_SEGMENT_POOL = "targetSegmentPool";
			public static final String SEGMENT_SIZE_FLAGS = "segmentSizeFlags";
		}
	}

	/** The pool a new rank is assigned to, or null. */
	private NIExtentPool extentPool;

	/**
	 * Leaves the pool null, so create sends -1 as the pool.
	 */
	public NIRankConverter() {
	}

	/**
	 * @param extentPool the pool the ranks this converter creates are assigned to
	 */
	public NIRankConverter(NIExtentPool extentPool) {
		// The pool is read only by toMcAttributes_forCreate, which takes its ID's number at the
		// time of each call.
		this.extentPool = extentPool;
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row is an error, not an empty rank: it is logged and thrown with code 1.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIRank.");
			throw new NIServerException(1, "Attributes were null while querying the NIRank.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// A null result from the conversion gives an empty list of array IDs.
		int[] arrays = NIfromMcConverter.toIntegerArray((CtArray) a.get(Constants.Attr.ARRAYS));
		NIArrayID[] arrayIDs = new NIArrayID[(arrays == null) ? 0 : arrays.length];
		for (int i = 0; i < arrayIDs.length; i++) {
			// Each array ID takes the same storage image as the rank.
			arrayIDs[i] = new NIArrayID(ess, arrays[i]);
		}
		// Both the current pool and the target pool go through toPool, so a missing or negative
		// number gives null rather than a pool ID.
		return new NIRankImpl(new NIRankID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.RANK))), arrayIDs,
				NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(a.get(Constants.Attr.EXTENT_TYPE))),
				toPool(ess, a.get(Constants.Attr.SEGMENT_POOL)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.RANK_GROUP)),
				NIOptionConverter.toNIRaidType(NIfromMcConverter.toString(a.get(Constants.Attr.RAID_TYPE))),
				NIfromMcConverter.toLong(a.get(Constants.Attr.NUM_EXTENTS)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.CONFIGURATION_STATE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_STATE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.PENDING_ACTION)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.RANK_SATURATION)),
				NIfromMcConverter.toLong(a.get(Constants.Attr.ERROR_CODE)),
				new NIEncryptionGroupID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.ENCRYPTION_GROUP))),
				toPool(ess, a.get(Constants.Attr.TARGET_SEGMENT_POOL)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.SEGMENT_SIZE_FLAGS)));
	}

	/**
	 * @return the pool of the number, or null for a missing value or -1
	 */
	private static NIExtentPoolID toPool(NIESSID ess, CtDataType value) {
		// Any negative number, not just -1, gives null.
		int pool = (value == null) ? -1 : NIfromMcConverter.toInteger(value);
		return (pool < 0) ? null : new NIExtentPoolID(ess, pool);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Any other ID type gives null. Example: rank 5 gives rank==5.
		return (id instanceof NIRankID) ? Constants.Attr.RANK + "==" + ((NIRankID) id).getRankNumber() : null;
	}

	/**
	 * Selects the ranks assigned to the pool.
	 */
	public String toSelectStringExtentPoolID(NIExtentPoolID id) {
		// Pool 2 gives segmentPool==2, the same form NIExtentPoolConverter uses to select the pool
		// itself.
		return Constants.Attr.SEGMENT_POOL + "==" + id.getExtentPoolNumber();
	}

	/**
	 * The arrays of the rank, its extent type, the pool of this converter (-1 for none), and its
	 * encryption group (0 for none).
	 */
	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		NIRank rank = (NIRank) resource;
		NIArrayID[] arrayIDs = rank.getArrayIDs();
		// Null array IDs send an empty array.
		int[] arrays = new int[(arrayIDs == null) ? 0 : arrayIDs.length];
		for (int i = 0; i < arrays.length; i++) {
			// Only the array numbers are sent; the storage image in each array ID is not.
			arrays[i] = arrayIDs[i].getArrayNumber();
		}
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		attrs.add(new McAttribute(Constants.Attr.ARRAYS, 0, NItoMcConverter.fromIntArray(arrays)));
		// The extent type goes as its integer code, the same code toResource reads back.
		attrs.add(new McAttribute(Constants.Attr.EXTENT_TYPE, 0, NItoMcConverter.fromInt(NIOptionConverter.fromNIExtentType(rank.getExtentType()))));
		attrs.add(new McAttribute(Constants.Attr.SEGMENT_POOL, 0,
				NItoMcConverter.fromInt((extentPool == null) ? -1 : extentPool.getID().getExtentPoolNumber())));
		attrs.add(new McAttribute(Constants.Attr.ENCRYPTION_GROUP, 0,
				NItoMcConverter.fromInt((rank.getEncryptionGroupID() == null) ? 0 : rank.getEncryptionGroupID().getID())));
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// Only the storage image and the rank number are read.
		return new NIRankID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.RANK)));
	}

	/**
	 * One field: 1 to stop the rank's depopulation as it is reserved, 0 otherwise.
	 */
	public CtStructuredData toReserveAction(NIReserveRankOption option) {
		// Any other reserve option, including null, sends 0, since instanceof is false for null.
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromBoolean(option instanceof NIReserveWithDepopStop) });
	}

	public CtStructuredData toReleaseAction() {
		// Release takes no input fields, and neither do the three query builders below.
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * One field: the number of the pool.
	 */
	public CtStructuredData toAssignAction(NIExtentPool pool) {
		// Only the pool's number is sent, so the pool must have an ID.
		return new CtStructuredData(new CtDataType[] { new CtInt32(pool.getID().getExtentPoolNumber()) });
	}

	/**
	 * One field: 1 when a reserved rank may be unassigned too.
	 */
	public CtStructuredData toUnassignAction(NIUnassignRankOption option) {
		// A null option, or any other unassign option, sends 0.
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromBoolean(option instanceof NIUnassignReservedRank) });
	}

	/**
	 * The pool to move the rank to, then 1 to leave it reserved and 1 to release it (reserved wins).
	 */
	public CtStructuredData toReAssignAction(NIExtentPoolID pool, NIMArrayAssignOption[] options) {
		// Example: options holding both reserved and release give the pool, 1, 0. Release alone
		// gives the pool, 0, 1, and neither gives the pool, 0, 0.
		boolean reserve = NIOption.isOptionPresent(options, NIMArrayAssignReserved.Option);
		return new CtStructuredData(new CtDataType[] { new CtInt32(pool.getExtentPoolNumber()), NItoMcConverter.fromBoolean(reserve),
				NItoMcConverter.fromBoolean(!reserve && NIOption.isOptionPresent(options, NIMArrayAssignRelease.Option)) });
	}

	/**
	 * One field: the number of the rank to take out of its pool and delete.
	 */
	public CtStructuredData toDepopAndDelete(NIRankID rank) {
		// This is the input of the class action, so the rank is named in the data rather than by a
		// selected resource.
		return new CtStructuredData(new CtDataType[] { new CtInt32(rank.getRankNumber()) });
	}

	public CtStructuredData toQueryVolumesAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toQueryAuxVolumesAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toQueryExtentUsageAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * queryLogicalVolumes and queryAuxiliaryVolumes answer one array of volume numbers (LSS in the
	 * high byte for logical volumes); queryExtentUsage answers the rank, its configuration and data
	 * state, extents, pool (-1 for none), extent type, and the extents allocated, migrating out and
	 * migrating in.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// Only the first response's first structured value is read.
		CtDataType[] out = response[0].getData()[0].getData();
		if (action.equals(Constants.RsrcAct.QUERY_VOLUMES) || action.equals(Constants.RsrcAct.QUERY_AUX_VOLUMES)) {
			// Both volume queries share one decoding; only the kind of ID built for each number
			// differs.
			int[] numbers = NIfromMcConverter.toIntegerArray((CtArray) out[0]);
			List volumes = new ArrayList();
			for (int i = 0; i < numbers.length; i++) {
				// Example: logical volume 4611 (0x1203) splits into LSS 18 from the bits above the
				// low byte and volume 3 from the low byte. An auxiliary volume number is used
				// whole.
				volumes.add(action.equals(Constants.RsrcAct.QUERY_VOLUMES)
						? (Object) new NIVolumeID(new NILSSID(id, numbers[i] >> 8), numbers[i] & 0xFF)
						: (Object) new NIAuxVolumeID(id, numbers[i]));
			}
			return new NIConfigQueryResultImpl(volumes, true, 0L);
		}
		if (action.equals(Constants.RsrcAct.QUERY_EXTENT_USAGE)) {
			// Every answer field is read as an integer in answer order, so the number of fields in
			// the answer sets the array length.
			int[] v = new int[out.length];
			for (int i = 0; i < v.length; i++) {
				v[i] = NIfromMcConverter.toInteger(out[i]);
			}
			// An answer with fewer than nine fields throws ArrayIndexOutOfBoundsException here. A
			// negative pool in field 4 becomes null, as in toPool.
			return new NIExtentUsageResultImpl(true, 0L, new NIRankID(id, v[0]), v[1], v[2], v[3],
					(v[4] < 0) ? null : new NIExtentPoolID(id, v[4]), NIOptionConverter.toNIExtentType(v[5]), v[6], v[7], v[8]);
		}
		// Any other action name gives null.
		return null;
	}
}
