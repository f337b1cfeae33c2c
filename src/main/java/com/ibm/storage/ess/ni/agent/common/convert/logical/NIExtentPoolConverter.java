/*
 * Maps extent pools between the resource manager's attribute rows and NIExtentPoolImpl objects,
 * and builds and decodes the pool's actions. Reading goes through toAttributeMap and the short i
 * and f helpers, one attribute per constructor argument. Writing builds McAttribute lists with
 * add: create sends a fixed set of attributes, and modify sends only those whose setters the
 * resource records as called. The action builders make positional CtStructuredData inputs, and
 * convertQueryAction reads the answer fields by position, so both sides depend on the field order
 * of each action. The class holds no state beyond its logger.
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
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigAction;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts extent pools and the resource manager class IBM.EssSegmentPool, and the pool actions:
 * the extent availability, the recommended configuration actions (for the pool's auxiliary
 * volumes) and the merge of one pool into another (reconfigurePools). The counts of ranks,
 * volumes and extents are the node's.
 */
public class NIExtentPoolConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
		NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIExtentPoolConverter.class);

	/**
	 * Names of the class, its actions and its attributes. The attribute names are the keys of the
	 * map toResource reads and the names create and modify send.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssSegmentPool";

		public interface RsrcAct {
			public static final String QUERY_EXTENT_AVAILABILITY = "queryExtentAvailability";
			public static final String QUERY_CONFIG_ACTIONS = "queryConfigurationActions";
			public static final String RECONFIGURE_POOLS = "reconfigurePools";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String SEGMENT_POOL = "segmentPool";
			public static final String RANK_GROUP = "rankGroup";
			public static final String EXTENT_TYPE = "extentType";
			public static final String USER_NAME = "userName";
			public static final String NUM_RANKS = "numRanks";
			public static final String NUM_VIRTUAL_RANKS = "numVirtualRanks";
			public static final String NUM_VOLUMES = "numVolumes";
			public static final String NUM_AUX_VOLUMES = "numAuxiliaryVolumes";
			public static final String NUM_EXTENTS = "numExtents";
			public static final String NUM_VIRTUAL_EXTENTS = "numVirtualExtents";
			public static final String EXTENT_LIMIT_ENABLED = "extentLimitEnabled";
			public static final String VIRTUAL_EXTENT_LIMIT_ENABLED = "virtualExtentLimitEnabled";
			public static final String EXTENT_LIMIT = "extentLimit";
			public static final String VIRTUAL_EXTENT_LIMIT = "virtualExtentLimit";
			public static final String EXTENT_THRESHOLD = "extentThreshold";
			public static final String VIRTUAL_EXTENT_THRESHOLD = "virtualExtentThreshold";
			public static final String EXTENT_STATUS = "extentStatus";
			public static final String VIRTUAL_EXTENT_STATUS = "virtualExtentStatus";
			public static final String ENCRYPTION_GROUP = "encryptionGroup";
			public static final String ESE_MAX_LIMIT = "eseMaxLimit";
			public static final String ESE_MIN_LIMIT = "eseMinLimit";
			public static final String ESE_THRESHOLD = "eseThreshold";
			public static final String ESE_STATUS = "eseStatus";
			public static final String NUM_SPACE_EFFICIENT_VOLUMES = "numSpaceEfficientVolumes";
			public static final String SEGMENT_SIZE_FLAGS = "segmentSizeFlags";
		}
	}

	/** Megabytes of one extent: 1 GiB for FB, 1113 cylinders for CKD. */
	private static final int FB_EXTENT_MB = 1024;
	private static final int CKD_EXTENT_MB = 946;

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row is an error, not an empty pool: it is logged and thrown with code 1 before
		// any attribute is read.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIExtentPool.");
			throw new NIServerException(1, "Attributes were null while querying the NIExtentPool.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// The storage image ID is built once and shared by the pool ID and the encryption group
		// ID.
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// Arguments are positional and must match the order of the NIExtentPoolImpl constructor.
		// The two limit-enabled flags arrive as integers, and any nonzero value counts as true.
		NIExtentPoolImpl pool = new NIExtentPoolImpl(new NIExtentPoolID(ess, i(a, Constants.Attr.SEGMENT_POOL)), i(a, Constants.Attr.RANK_GROUP),
				NIOptionConverter.toNIExtentType(i(a, Constants.Attr.EXTENT_TYPE)), NIfromMcConverter.toString(a.get(Constants.Attr.USER_NAME)),
				i(a, Constants.Attr.NUM_RANKS), i(a, Constants.Attr.NUM_VIRTUAL_RANKS), i(a, Constants.Attr.NUM_VOLUMES),
				i(a, Constants.Attr.NUM_AUX_VOLUMES), NIfromMcConverter.toLong(a.get(Constants.Attr.NUM_EXTENTS)),
				NIfromMcConverter.toLong(a.get(Constants.Attr.NUM_VIRTUAL_EXTENTS)), i(a, Constants.Attr.EXTENT_LIMIT_ENABLED) != 0,
				i(a, Constants.Attr.VIRTUAL_EXTENT_LIMIT_ENABLED) != 0, f(a, Constants.Attr.EXTENT_LIMIT), f(a, Constants.Attr.VIRTUAL_EXTENT_LIMIT),
				f(a, Constants.Attr.EXTENT_THRESHOLD), f(a, Constants.Attr.VIRTUAL_EXTENT_THRESHOLD), i(a, Constants.Attr.EXTENT_STATUS),
				i(a, Constants.Attr.VIRTUAL_EXTENT_STATUS), new NIEncryptionGroupID(ess, i(a, Constants.Attr.ENCRYPTION_GROUP)),
				f(a, Constants.Attr.ESE_MAX_LIMIT), f(a, Constants.Attr.ESE_MIN_LIMIT), f(a, Constants.Attr.ESE_THRESHOLD),
				i(a, Constants.Attr.ESE_STATUS), i(a, Constants.Attr.SEGMENT_SIZE_FLAGS));
		// The count of space-efficient volumes is not a constructor argument, so it is set after
		// construction.
		pool.setNumSpaceEfficientVolumes(i(a, Constants.Attr.NUM_SPACE_EFFICIENT_VOLUMES));
		return pool;
	}

	/**
	 * Short readers keep the constructor call compact; each looks up the attribute by name and
	 * converts it with NIfromMcConverter.
	 */
	private static int i(Map<String, CtDataType> a, String name) {
		return NIfromMcConverter.toInteger(a.get(name));
	}

	private static float f(Map<String, CtDataType> a, String name) {
		return NIfromMcConverter.toFloat(a.get(name));
	}

	/**
	 * Selects by pool number; volumes, ranks and auxiliary volumes name their pool by the same
	 * attribute, so the string also selects the resources of the pool.
	 */
	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Any other ID type gives null rather than an exception. Example: pool 3 gives
		// segmentPool==3.
		return (id instanceof NIExtentPoolID) ? Constants.Attr.SEGMENT_POOL + "==" + ((NIExtentPoolID) id).getExtentPoolNumber() : null;
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		NIExtentPool pool = (NIExtentPool) resource;
		NIExtentPoolID id = pool.getID();
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		// A pool without an ID sends -1 as its number.
		add(attrs, Constants.Attr.SEGMENT_POOL, new CtInt32((id == null) ? -1 : id.getExtentPoolNumber()));
		add(attrs, Constants.Attr.RANK_GROUP, new CtInt32(pool.getRankGroup()));
		add(attrs, Constants.Attr.EXTENT_TYPE, new CtInt32(NIOptionConverter.fromNIExtentType(pool.getExtentType())));
		add(attrs, Constants.Attr.USER_NAME, new CtString(pool.getUserName()));
		// A pool without an encryption group sends 0.
		add(attrs, Constants.Attr.ENCRYPTION_GROUP, new CtInt32((pool.getEncryptionGroupID() == null) ? 0 : pool.getEncryptionGroupID().getID()));
		add(attrs, Constants.Attr.EXTENT_THRESHOLD, NItoMcConverter.fromFloat(pool.getExtentThreshold()));
		// Only the implementation class exposes the limit switch. Another NIExtentPool
		// implementation sends no extentLimitEnabled attribute but still sends the limit.
		if (pool instanceof NIExtentPoolImpl) {
			add(attrs, Constants.Attr.EXTENT_LIMIT_ENABLED, NItoMcConverter.fromBoolean(((NIExtentPoolImpl) pool).isExtentLimitEnabled()));
		}
		add(attrs, Constants.Attr.EXTENT_LIMIT, NItoMcConverter.fromFloat(pool.getExtentLimit()));
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	/**
	 * Every attribute is sent with 0 as the second McAttribute argument.
	 */
	private static void add(List<McAttribute> attrs, String name, CtDataType value) {
		attrs.add(new McAttribute(name, 0, value));
	}

	/**
	 * Only the attributes whose setters the client called (the name, limits and thresholds).
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		// Both casts require the resource to be an NIExtentPoolImpl; any other type fails with
		// ClassCastException.
		NIExtentPoolImpl pool = (NIExtentPoolImpl) resource;
		// The list names the setters called on this object. An attribute whose setter is absent is
		// left out, so an empty list gives an empty array.
		List<String> set = ((NIResourceImpl) resource).getSetMethods();
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		// Some setter names are literals and some are constants of NIExtentPoolImpl. The match is
		// by exact string, so a name that differs stops its attribute from being sent, with no
		// error.
		if (set.contains("setUserName")) {
			add(attrs, Constants.Attr.USER_NAME, new CtString(pool.getUserName()));
		}
		if (set.contains("setExtentLimitEnabled")) {
			add(attrs, Constants.Attr.EXTENT_LIMIT_ENABLED, NItoMcConverter.fromBoolean(pool.isExtentLimitEnabled()));
		}
		if (set.contains(NIExtentPoolImpl.SET_EXTENT_LIMIT_METHOD_NAME)) {
			add(attrs, Constants.Attr.EXTENT_LIMIT, NItoMcConverter.fromFloat(pool.getExtentLimit()));
		}
		if (set.contains(NIExtentPoolImpl.SET_EXTENT_THRESHOLD_METHOD_NAME)) {
			add(attrs, Constants.Attr.EXTENT_THRESHOLD, NItoMcConverter.fromFloat(pool.getExtentThreshold()));
		}
		if (set.contains("setVirtualExtentLimitEnabled")) {
			add(attrs, Constants.Attr.VIRTUAL_EXTENT_LIMIT_ENABLED, NItoMcConverter.fromBoolean(pool.isVirtualExtentLimitEnabled()));
		}
		if (set.contains("setVirtualExtentLimit")) {
			add(attrs, Constants.Attr.VIRTUAL_EXTENT_LIMIT, NItoMcConverter.fromFloat(pool.getVirtualExtentLimit()));
		}
		if (set.contains("setVirtualExtentThreshold")) {
			add(attrs, Constants.Attr.VIRTUAL_EXTENT_THRESHOLD, NItoMcConverter.fromFloat(pool.getVirtualExtentThreshold()));
		}
		if (set.contains(NIExtentPoolImpl.SET_ESE_EXTENT_MAX_LIMIT_METHOD_NAME)) {
			add(attrs, Constants.Attr.ESE_MAX_LIMIT, NItoMcConverter.fromFloat(pool.getEseMaxLimit()));
		}
		if (set.contains(NIExtentPoolImpl.SET_ESE_EXTENT_MIN_LIMIT_METHOD_NAME)) {
			add(attrs, Constants.Attr.ESE_MIN_LIMIT, NItoMcConverter.fromFloat(pool.getEseMinLimit()));
		}
		if (set.contains(NIExtentPoolImpl.SET_ESE_EXTENT_THRESHOLD_METHOD_NAME)) {
			add(attrs, Constants.Attr.ESE_THRESHOLD, NItoMcConverter.fromFloat(pool.getEseThreshold()));
		}
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// Reads only the storage image and the pool number, which is enough to identify the pool
		// without building the whole resource.
		return new NIExtentPoolID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))), i(a, Constants.Attr.SEGMENT_POOL));
	}

	public CtStructuredData toQueryExtentAvailabilityAction() {
		// The availability query takes no input fields.
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * The repository and the virtual capacity the pool is to have (blocks or cylinders, 0 for
	 * none asked); the answer holds the actions that give it them.
	 */
	public CtStructuredData toQueryConfigActionsAction(long repositoryCapacity, long virtualCapacity) {
		// Both capacities go as longs, repository first; the action reads them in that order.
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromLong(repositoryCapacity), NItoMcConverter.fromLong(virtualCapacity) });
	}

	/**
	 * The pool whose ranks and volumes move, then the pool that takes them (and remains).
	 */
	public CtStructuredData toMergeExtentPoolAction(NIExtentPoolID source, NIExtentPoolID target) {
		// Only the two pool numbers are sent, source before target.
		return new CtStructuredData(new CtDataType[] { new CtInt32(source.getExtentPoolNumber()), new CtInt32(target.getExtentPoolNumber()) });
	}

	/**
	 * queryExtentAvailability answers the pool, extent type, the limit switch, limit and threshold
	 * (percent), the extents (all, allocated, reserved), the same five for virtual extents, and the
	 * storage tiers of the pool. queryConfigurationActions answers parallel arrays of the
	 * recommended actions, auxiliary volumes, their types, the capacity to request and the times to
	 * run.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// Only the first response and its first structured value are read; the positions below
		// follow the field order in the method comment.
		CtDataType[] out = response[0].getData()[0].getData();
		// Field 0 is the pool number, shared by both answers.
		NIExtentPoolID pool = new NIExtentPoolID(id, NIfromMcConverter.toInteger(out[0]));
		if (action.equals(Constants.RsrcAct.QUERY_EXTENT_AVAILABILITY)) {
			boolean limitOn = NIfromMcConverter.toBoolean(out[2]);
			float limit = NIfromMcConverter.toFloat(out[3]);
			float threshold = NIfromMcConverter.toFloat(out[4]);
			int total = NIfromMcConverter.toInteger(out[5]);
			int allocated = NIfromMcConverter.toInteger(out[6]);
			int reserved = NIfromMcConverter.toInteger(out[7]);
			boolean vLimitOn = NIfromMcConverter.toBoolean(out[8]);
			float vLimit = NIfromMcConverter.toFloat(out[9]);
			float vThreshold = NIfromMcConverter.toFloat(out[10]);
			int vTotal = NIfromMcConverter.toInteger(out[11]);
			int vAllocated = NIfromMcConverter.toInteger(out[12]);
			// With the limit on, the allowed extents are the limit percent of the total,
			// truncated: 1000 extents at a limit of 80 give 800. With the limit off, all 1000 are
			// allowed.
			int allowed = limitOn ? (int) (total * limit / 100) : total;
			int vAllowed = vLimitOn ? (int) (vTotal * vLimit / 100) : vTotal;
			// Available extents never go negative. With 800 allowed, 500 allocated and 100
			// reserved, 200 are available, so used is 50 percent and free is 100*200/1000 = 20
			// percent.
			int available = Math.max(0, allowed - allocated - reserved);
			// A pool with no extents reports 0 percent rather than dividing by zero.
			float used = (total == 0) ? 0f : 100f * allocated / total;
			float free = (total == 0) ? 0f : 100f * available / total;
			float vUsed = (vTotal == 0) ? 0f : 100f * vAllocated / vTotal;
			// The virtual side has no reserved count, so free virtual extents are allowed minus
			// allocated, floored at 0.
			float vFree = (vTotal == 0) ? 0f : 100f * Math.max(0, vAllowed - vAllocated) / vTotal;
			// The extent size is chosen from the extent type in field 1. Because mb is a long, the
			// megabyte products below are computed in long, not int.
			long mb = (NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(out[1])) instanceof NIExtentTypeCKD) ? CKD_EXTENT_MB : FB_EXTENT_MB;
			// For the example above, 20 percent free under a threshold of 25 gives status 1. Field
			// 13 is passed both as a count and as the test count > 1. The remaining zeros fill
			// result fields this answer doesn't carry.
			return new NIExtentAvailabilityResultImpl(true, 0L, pool, limitOn, limit, threshold, status(free, threshold, available),
					used, free, total, allowed, allocated, reserved, available, vLimitOn, vLimit,
					vThreshold, status(vFree, vThreshold, vAllowed - vAllocated), vUsed, vFree, vTotal, vAllowed, vAllocated, 0,
					Math.max(0, vAllowed - vAllocated), NIfromMcConverter.toInteger(out[13]), NIfromMcConverter.toInteger(out[13]) > 1, 0f, 0f, 0f, 0, 0,
					total * mb, allowed * mb, available * mb, allocated * mb, reserved * mb, 0L, 0L, 0L, 0);
		}
		if (action.equals(Constants.RsrcAct.QUERY_CONFIG_ACTIONS)) {
			// Fields 1 to 5 are parallel arrays read by the same index. The loop runs over the
			// actions array, so the other arrays must be at least as long.
			String[] actions = NIfromMcConverter.toStringArray((CtArray) out[1]);
			int[] volumes = NIfromMcConverter.toIntegerArray((CtArray) out[2]);
			int[] types = NIfromMcConverter.toIntegerArray((CtArray) out[3]);
			// Capacities are kept as raw values and converted to long one at a time in the loop.
			CtDataType[] capacities = ((CtArray) out[4]).getData();
			int[] times = NIfromMcConverter.toIntegerArray((CtArray) out[5]);
			NIQueryConfigAction[] configActions = new NIQueryConfigAction[actions.length];
			for (int n = 0; n < actions.length; n++) {
				// Each auxiliary volume ID uses the storage image passed in, and its type code is
				// looked up in NIAuxVolumeConverter.TYPES.
				configActions[n] = new NIQueryConfigAction(actions[n], new NIAuxVolumeID(id, volumes[n]),
						(NIAuxVolumeType) NIOptionConverter.toOption(types[n], NIAuxVolumeConverter.TYPES), NIfromMcConverter.toLong(capacities[n]),
						times[n]);
			}
			return new NIQueryConfigActionsResultImpl(pool, true, 0L, configActions);
		}
		// Any other action name gives null.
		return null;
	}

	/**
	 * 1 when the percentage of extents available has fallen below the threshold (as the
	 * configuration advisor takes it), 2 when nothing is left, else 0.
	 */
	private static int status(float availablePercent, float threshold, int available) {
		// The available count is tested before the percentage, so a pool with nothing left reports
		// 2 rather than 1. With 20 percent free, a threshold of 25 gives 1 and a threshold of 15
		// gives 0.
		return (available <= 0) ? 2 : (availablePercent < threshold) ? 1 : 0;
	}
}
