/*
 * Translates between logical volumes and the attribute arrays of the resource manager class in
 * Constants. Volume numbers go through toVolumeID one way and NItoMcConverter.fromVolumeID the
 * other, and the option arrays map the node's integer codes onto device, volume and data type
 * options. The create attribute list from toMcAttributes_forCreate is reused as the per-volume
 * content of the batch create action. toDeleteOption supplies the last two fields of the batch
 * delete action. Resource action inputs carry no fields, and their answers are read by position
 * from the first field of the first response.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520ProtectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520UnprotectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteCKDOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteFBOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDMap;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts logical volumes and the resource manager class IBM.EssLogicalVolume. A volume is
 * numbered by the node as LSS in the high byte and volume in the low one. The converter also
 * builds the input of the batch create and delete class actions (one volume per field), of the
 * delete checks, and of the migration and extent queries, and reads their output.
 */
public class NIVolumeConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
		NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIVolumeConverter.class);

	/**
	 * Names as the node spells them; the class actions work on several volumes at once, the
	 * resource actions on one volume.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssLogicalVolume";

		public interface ClassAct {
			public static final String CREATE_VOLUMES = "createVolumes";
			public static final String DELETE_VOLUMES = "deleteVolumes";
		}

		public interface RsrcAct {
			public static final String QUERY_RANK_EXTENTS = "queryRankExtents";
			public static final String QUERY_EXTENT_SUMMARY = "queryExtentSummary";
			public static final String CANCEL_MIGRATION = "cancelVolumeMigration";
			public static final String PAUSE_MIGRATION = "pauseVolumeMigration";
			public static final String RESUME_MIGRATION = "resumeVolumeMigration";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String VOLUME = "volume";
			public static final String LSS = "lss";
			public static final String USER_NAME = "userName";
			public static final String DEVICE_TYPE = "deviceType";
			public static final String VOLUME_TYPE = "volumeType";
			public static final String DATA_TYPE = "dataType";
			public static final String CAPACITY = "capacity";
			public static final String REQUESTED_CAPACITY = "requestedCapacity";
			public static final String SEGMENT_POOL = "segmentPool";
			public static final String PREVIOUS_SEGMENT_POOL = "previousSegmentPool";
			public static final String BASE_VOLUME = "baseVolume";
			public static final String SERIAL_NUMBER = "serialNumber";
			public static final String ALIAS_MAP_VOLUME_GROUP = "aliasMapVolumeGroup";
			public static final String ALIAS = "alias";
			public static final String MTM = "mtm";
			public static final String ACCESS_STATE = "accessState";
			public static final String DATA_STATE = "dataState";
			public static final String CONFIG_STATE = "configState";
			public static final String EXTENT_ALLOCATION_METHOD = "extentAllocationMethod";
			public static final String WRITE_CACHE_MODE = "writeCacheMode";
			public static final String STORAGE_ALLOCATION_METHOD = "storageAllocationMethod";
			public static final String ERROR_CODE = "errorCode";
			public static final String PERFORMANCE_GROUP = "performanceGroup";
			public static final String RESOURCE_GROUP = "resourceGroup";
		}
	}

	/** Device types by the node's number. */
	static final NIOption[] DEVICE_TYPES = { NIDeviceTypeCKD.Option, NIDeviceTypeFB.Option };
	/** CKD volume types by the node's number; FB volumes have none (-1). */
	static final NIOption[] VOLUME_TYPES = { NIVolumeTypeCKDBase.Option, NIVolumeTypeCKDMap.Option, NIVolumeTypeCKDSingleCuAlias.Option,
			NIVolumeTypeCKDCrossCUAlias.Option };
	/** Data types by the node's number; -1 is the plain 512-byte block of FB volumes. */
	static final NIOption[] DATA_TYPES = { NIDataTypeBlock520Protected.Option, NIDataTypeBlock520Unprotected.Option,
			NIDataTypeBlock520ProtectedVarSize.Option, NIDataTypeBlock520UnprotectedVarSize.Option };

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null array is rejected with a logged error before the attribute map is built.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIVolume.");
			throw new NIServerException(1, "Attributes were null while querying the NIVolume.");
		}
		// Attributes are looked up by name; optional ones are read through number, so a missing
		// one counts as -1.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// The volume number is kept whole. It gives the volume ID and, shifted right by 12, the
		// address group, so volume 0x1A05 is on LSS 0x1A in address group 1.
		int volume = NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME));
		int base = number(a, Constants.Attr.BASE_VOLUME);
		// Only codes 0 and 1 index DEVICE_TYPES directly; any other code, which would fall outside
		// the array, gives the unknown device type.
		int device = NIfromMcConverter.toInteger(a.get(Constants.Attr.DEVICE_TYPE));
		// The pools, base volume, alias map volume group, performance group and resource group
		// each become null when their number is negative or missing. The volume and data type
		// codes go to toOption with their tables.
		return new NIVolumeImpl(toVolumeID(ess, volume), NIfromMcConverter.toString(a.get(Constants.Attr.USER_NAME)),
				(device == 0 || device == 1) ? (NIDeviceType) DEVICE_TYPES[device] : NIDeviceTypeUnknown.Option,
				(NIVolumeType) NIOptionConverter.toOption(number(a, Constants.Attr.VOLUME_TYPE), VOLUME_TYPES),
				(NIDataType) NIOptionConverter.toOption(number(a, Constants.Attr.DATA_TYPE), DATA_TYPES),
				NIfromMcConverter.toLong(a.get(Constants.Attr.CAPACITY)), NIfromMcConverter.toLong(a.get(Constants.Attr.REQUESTED_CAPACITY)),
				pool(ess, number(a, Constants.Attr.SEGMENT_POOL)), pool(ess, number(a, Constants.Attr.PREVIOUS_SEGMENT_POOL)),
				(base < 0) ? null : toVolumeID(ess, base), NIfromMcConverter.toString(a.get(Constants.Attr.SERIAL_NUMBER)),
				new NIAddressGroupID(ess, volume >> 12),
				(number(a, Constants.Attr.ALIAS_MAP_VOLUME_GROUP) < 0) ? null : new NIVolumeGroupID(ess, number(a, Constants.Attr.ALIAS_MAP_VOLUME_GROUP)),
				NIfromMcConverter.toBoolean(a.get(Constants.Attr.ALIAS)), NIfromMcConverter.toInteger(a.get(Constants.Attr.MTM)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ACCESS_STATE)), NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_STATE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.CONFIG_STATE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.EXTENT_ALLOCATION_METHOD)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.WRITE_CACHE_MODE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.STORAGE_ALLOCATION_METHOD)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ERROR_CODE)),
				(number(a, Constants.Attr.PERFORMANCE_GROUP) < 0) ? null : new NIPerformanceGroupID(ess, number(a, Constants.Attr.PERFORMANCE_GROUP)),
				(number(a, Constants.Attr.RESOURCE_GROUP) < 0) ? null : new NIResourceGroupID(ess, number(a, Constants.Attr.RESOURCE_GROUP)));
	}

	/** An attribute that holds a number or -1 for none; a missing one is -1. */
	private static int number(Map<String, CtDataType> a, String name) {
		// containsKey is checked first, so an absent attribute never reaches toInteger.
		return a.containsKey(name) ? NIfromMcConverter.toInteger(a.get(name)) : -1;
	}

	private static NIExtentPoolID pool(NIESSID ess, int pool) {
		// A negative number, including the -1 of a missing attribute, means no pool.
		return (pool < 0) ? null : new NIExtentPoolID(ess, pool);
	}

	static NIVolumeID toVolumeID(NIESSID ess, int volume) {
		// Bits 8 to 15 give the LSS and bits 0 to 7 the volume, and higher bits are dropped, so
		// 0x1A05 gives LSS 26 and volume 5.
		return new NIVolumeID(new NILSSID(ess, (volume >> 8) & 0xFF), volume & 0xFF);
	}

	/**
	 * A volume ID selects its volume; an LSS ID selects the volumes of the LSS.
	 */
	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		if (id instanceof NIVolumeID) {
			// The whole number comes from fromVolumeID, the reverse of toVolumeID.
			return Constants.Attr.VOLUME + "==" + NItoMcConverter.fromVolumeID((NIVolumeID) id);
		}
		// Any other ID type gives null; LSS 3 gives "lss==3".
		return (id instanceof NILSSID) ? Constants.Attr.LSS + "==" + ((NILSSID) id).getLSSNumber() : null;
	}

	public String toSelectStringWithDeviceType(NIDeviceType type) {
		// The code written is the one fromOption finds for the type in DEVICE_TYPES, the same
		// table toResource reads with.
		return Constants.Attr.DEVICE_TYPE + "==" + NIOptionConverter.fromOption(type, DEVICE_TYPES);
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		NIVolume v = (NIVolume) resource;
		// The resource must carry a volume ID. The LSS attribute is derived from the same number,
		// so 0x1A05 sends LSS 26.
		int number = NItoMcConverter.fromVolumeID((NIVolumeID) v.getID());
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		add(attrs, Constants.Attr.VOLUME, new CtInt32(number));
		add(attrs, Constants.Attr.LSS, new CtInt32(number >> 8));
		add(attrs, Constants.Attr.USER_NAME, new CtString(v.getUserName()));
		// The device type is read only from an NIVolumeImpl; any other NIVolume passes null to
		// fromOption.
		add(attrs, Constants.Attr.DEVICE_TYPE, new CtInt32(NIOptionConverter.fromOption(
				(v instanceof NIVolumeImpl) ? ((NIVolumeImpl) v).getDeviceType() : null, DEVICE_TYPES)));
		add(attrs, Constants.Attr.VOLUME_TYPE, new CtInt32(NIOptionConverter.fromOption(v.getVolumeType(), VOLUME_TYPES)));
		add(attrs, Constants.Attr.DATA_TYPE, new CtInt32(NIOptionConverter.fromOption(v.getDataType(), DATA_TYPES)));
		// A requested capacity of 0 falls back to the current capacity, so a create sends the size
		// from one of the two.
		add(attrs, Constants.Attr.REQUESTED_CAPACITY, NItoMcConverter.fromLong((v.getRequestedCapacity() != 0) ? v.getRequestedCapacity() : v.getCapacity()));
		// A missing pool, performance group or resource group is sent as -1, the same value
		// toResource reads back as none.
		add(attrs, Constants.Attr.SEGMENT_POOL, new CtInt32((v.getExtentPool() == null) ? -1 : v.getExtentPool().getExtentPoolNumber()));
		// The original base volume goes out as one whole number through fromVolumeID.
		add(attrs, Constants.Attr.BASE_VOLUME, new CtInt32(NItoMcConverter.fromVolumeID(v.getOriginalBaseVolumeID())));
		add(attrs, Constants.Attr.ALIAS, NItoMcConverter.fromBoolean(v.isAlias()));
		add(attrs, Constants.Attr.EXTENT_ALLOCATION_METHOD, new CtInt32(v.getExtentAllocationMethod()));
		add(attrs, Constants.Attr.STORAGE_ALLOCATION_METHOD, new CtInt32(v.getStorageAllocationMethod()));
		add(attrs, Constants.Attr.WRITE_CACHE_MODE, new CtInt32(v.getWriteCacheMode()));
		add(attrs, Constants.Attr.PERFORMANCE_GROUP, new CtInt32((v.getPerformanceGroup() == null) ? -1 : v.getPerformanceGroup().getPerformanceGroupNumber()));
		add(attrs, Constants.Attr.RESOURCE_GROUP, new CtInt32((v.getResourceGroup() == null) ? -1 : v.getResourceGroup().getResourceGroupNumber()));
		// The list keeps the order of the add calls, and toMutipleVolumesCreateAction copies that
		// order into its pairs.
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	private static void add(List<McAttribute> attrs, String name, CtDataType value) {
		attrs.add(new McAttribute(name, 0, value));
	}

	/**
	 * Only the attributes whose setters the client called.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		NIVolume v = (NIVolume) resource;
		// The resource must be an NIResourceImpl or the cast throws. The list holds setter names,
		// and only the names tested below produce an attribute.
		List<String> set = ((NIResourceImpl) resource).getSetMethods();
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		// If none of the tested setters was called, the array is empty and the modify changes
		// nothing.
		if (set.contains("setUserName")) {
			add(attrs, Constants.Attr.USER_NAME, new CtString(v.getUserName()));
		}
		if (set.contains("setDataType")) {
			add(attrs, Constants.Attr.DATA_TYPE, new CtInt32(NIOptionConverter.fromOption(v.getDataType(), DATA_TYPES)));
		}
		// A requested capacity of 0 is left out even when its setter was called, rather than
		// falling back to the current capacity as a create does.
		if (set.contains("setRequestedCapacity") && v.getRequestedCapacity() != 0) {
			add(attrs, Constants.Attr.REQUESTED_CAPACITY, NItoMcConverter.fromLong(v.getRequestedCapacity()));
		}
		// Setting the pool, performance group or resource group to null sends -1, which clears it.
		if (set.contains("setExtentPool")) {
			add(attrs, Constants.Attr.SEGMENT_POOL, new CtInt32((v.getExtentPool() == null) ? -1 : v.getExtentPool().getExtentPoolNumber()));
		}
		if (set.contains("setOriginalBaseVolumeID")) {
			add(attrs, Constants.Attr.BASE_VOLUME, new CtInt32(NItoMcConverter.fromVolumeID(v.getOriginalBaseVolumeID())));
		}
		if (set.contains("setExtentAllocationMethod")) {
			add(attrs, Constants.Attr.EXTENT_ALLOCATION_METHOD, new CtInt32(v.getExtentAllocationMethod()));
		}
		if (set.contains("setWriteCacheMode")) {
			add(attrs, Constants.Attr.WRITE_CACHE_MODE, new CtInt32(v.getWriteCacheMode()));
		}
		if (set.contains("setPerformanceGroup")) {
			add(attrs, Constants.Attr.PERFORMANCE_GROUP, new CtInt32((v.getPerformanceGroup() == null) ? -1 : v.getPerformanceGroup().getPerformanceGroupNumber()));
		}
		if (set.contains("setResourceGroup")) {
			add(attrs, Constants.Attr.RESOURCE_GROUP, new CtInt32((v.getResourceGroup() == null) ? -1 : v.getResourceGroup().getResourceGroupNumber()));
		}
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// Only the image and the volume number are read, which is enough to rebuild the ID.
		return toVolumeID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME)));
	}

	/**
	 * The checks of a volume delete: 1 to delete volumes in use (forced), then the device type the
	 * delete is limited to (0 CKD, 1 FB, -1 any).
	 */
	public CtStructuredData toDeleteOption(NIVolumeDelete option) {
		// The forced option sets the first flag, and CKD only or FB only set the limit. Any other
		// option, including null, sends false and -1.
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromBoolean(option instanceof NIVolumeDeleteForced),
				new CtInt32((option instanceof NIVolumeDeleteCKDOnly) ? 0 : (option instanceof NIVolumeDeleteFBOnly) ? 1 : -1) });
	}

	/**
	 * One field per volume: the attributes of its create as name and value pairs.
	 */
	public CtStructuredData toMutipleVolumesCreateAction(NIVolume[] volumes) throws NIServerException {
		// One field per volume, each a structure of 2n parts for n create attributes. With the 15
		// attributes toMcAttributes_forCreate builds, each field has 30 parts, with names at even
		// positions and values at odd ones.
		CtDataType[] fields = new CtDataType[volumes.length];
		for (int i = 0; i < volumes.length; i++) {
			// If any volume fails to convert, the method throws before the action structure is
			// returned, so no partial batch is built.
			McAttribute[] attrs = toMcAttributes_forCreate(volumes[i]);
			CtDataType[] pairs = new CtDataType[2 * attrs.length];
			for (int j = 0; j < attrs.length; j++) {
				pairs[2 * j] = new CtString(attrs[j].getName());
				pairs[2 * j + 1] = attrs[j].getValue();
			}
			fields[i] = new CtStructuredData(pairs);
		}
		return new CtStructuredData(fields);
	}

	/**
	 * The volume numbers, then the checks of toDeleteOption.
	 */
	public CtStructuredData toMutipleVolumesDeleteAction(NIVolumeID[] volumes, NIVolumeDelete option) {
		// The checks come from toDeleteOption, so both actions share one encoding. The result has
		// three parts: the array of volume numbers, the forced flag and the device type limit.
		CtDataType[] checks = toDeleteOption(option).getData();
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromVolumeIDs(volumes), checks[0], checks[1] });
	}

	/**
	 * None of these five actions takes arguments, so each input is a structure with no fields.
	 */
	public CtStructuredData toQueryRankExtentsAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toQueryExtentSummaryAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toCancelVolumeMigrationAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toPauseVolumeMigrationAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toResumeVolumeMigrationAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * queryRankExtents answers the volume, its volume type, its ranks and the extents on each, its
	 * virtual ranks and the virtual extents on each;
	 * queryExtentSummary answers the volume, extent type, data and configuration state, extents
	 * (all, real, virtual), volume type, storage allocation method, extents migrating, the pools
	 * migrated from, and the capacity (all, real, migrating).
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// Both actions answer in the first field of the first response, and part 0 is the volume
		// number in both, so it is read before the action is chosen.
		CtDataType[] out = response[0].getData()[0].getData();
		NIVolumeID volume = toVolumeID(id, NIfromMcConverter.toInteger(out[0]));
		if (action.equals(Constants.RsrcAct.QUERY_RANK_EXTENTS)) {
			// Parts 2 and 3 are parallel arrays of rank numbers and the extents on each rank. The
			// extents array needs at least as many entries as the ranks array.
			int[] ranks = NIfromMcConverter.toIntegerArray((CtArray) out[2]);
			int[] extents = NIfromMcConverter.toIntegerArray((CtArray) out[3]);
			List rankIDs = new ArrayList();
			HashMap extentsByRank = new HashMap();
			for (int i = 0; i < ranks.length; i++) {
				rankIDs.add(new NIRankID(id, ranks[i]));
				// The list keeps the ranks in the node's order, while the map pairs each rank ID
				// with its extent count, widened to Long.
				extentsByRank.put(new NIRankID(id, ranks[i]), Long.valueOf(extents[i]));
			}
			// Parts 4 and 5 repeat the same parallel layout for virtual ranks.
			int[] virtualRanks = NIfromMcConverter.toIntegerArray((CtArray) out[4]);
			int[] virtualExtents = NIfromMcConverter.toIntegerArray((CtArray) out[5]);
			List virtualRankIDs = new ArrayList();
			HashMap extentsByVirtualRank = new HashMap();
			for (int i = 0; i < virtualRanks.length; i++) {
				virtualRankIDs.add(new NIVirtualRankID(id, virtualRanks[i]));
				extentsByVirtualRank.put(new NIVirtualRankID(id, virtualRanks[i]), Long.valueOf(virtualExtents[i]));
			}
			// The rank count passed is the length of the rank array, so virtual ranks do not add
			// to it.
			return new NIQueryRankExtentsResultImpl(true, 0L, volume,
					(NIVolumeType) NIOptionConverter.toOption(NIfromMcConverter.toInteger(out[1]), VOLUME_TYPES), false, ranks.length, rankIDs,
					virtualRankIDs, extentsByRank, extentsByVirtualRank);
		}
		if (action.equals(Constants.RsrcAct.QUERY_EXTENT_SUMMARY)) {
			// Part 10 is the only array in the summary; each number in it becomes a pool ID in the
			// same image, in the same order.
			int[] from = NIfromMcConverter.toIntegerArray((CtArray) out[10]);
			NIExtentPoolID[] pools = new NIExtentPoolID[from.length];
			for (int i = 0; i < from.length; i++) {
				pools[i] = new NIExtentPoolID(id, from[i]);
			}
			// The other parts are read by index 1 to 9 and 11 to 13, so the summary must hold 14
			// parts in the order given above.
			return new NIExtentSummaryResultImpl(true, 0L, volume, NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(out[1])),
					NIfromMcConverter.toInteger(out[2]), NIfromMcConverter.toInteger(out[3]), NIfromMcConverter.toLong(out[4]),
					NIfromMcConverter.toLong(out[5]), NIfromMcConverter.toLong(out[6]),
					(NIVolumeType) NIOptionConverter.toOption(NIfromMcConverter.toInteger(out[7]), VOLUME_TYPES), NIfromMcConverter.toInteger(out[8]),
					NIfromMcConverter.toInteger(out[9]), pools, NIfromMcConverter.toLong(out[11]), NIfromMcConverter.toLong(out[12]),
					NIfromMcConverter.toLong(out[13]));
		}
		// Any other action, including the three migration actions, returns null here after the
		// volume number has already been read.
		return null;
	}
}
