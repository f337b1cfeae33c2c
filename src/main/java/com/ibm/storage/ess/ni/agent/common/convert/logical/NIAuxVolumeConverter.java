/*
 * Reads IBM.EssAuxiliaryVolume rows into NIAuxVolumeImpl objects, writes the attributes that
 * create or modify one, and packs and unpacks its actions. The TYPES table is shared by every
 * path: toResource, toMcAttributes_forCreate and the rank extent answer all map the type number
 * through it, so reordering it changes the meaning of every number sent and read. Create sends
 * every requested field and uses -1 for an absent ID or pool, while modify sends only what the
 * client set. The query builders send empty structures, and convertQueryAction decodes the answer
 * by action name.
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
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsAuxVolResultImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts auxiliary volumes (repositories and virtual rank volumes of a pool) and the resource
 * manager class IBM.EssAuxiliaryVolume, and builds the input of the class action validate (can a
 * pool hold the given logical and physical storage) and of the extent queries.
 */
public class NIAuxVolumeConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
		NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIAuxVolumeConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssAuxiliaryVolume";

		public interface ClassAct {
			public static final String VALIDATE = "validate";
		}

		public interface RsrcAct {
			public static final String QUERY_RANK_EXTENTS = "queryRankExtents";
			public static final String QUERY_EXTENT_SUMMARY = "queryExtentSummary";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String AUX_VOLUME = "auxVolume";
			public static final String USER_NAME = "userName";
			public static final String SEGMENT_POOL = "segmentPool";
			public static final String AUX_VOLUME_TYPE = "auxVolumeType";
			public static final String CAPACITY_REQUESTED = "capacityRequested";
			public static final String CAPACITY_USABLE = "capacityUsable";
			public static final String CAPACITY_ALLOCATED = "capacityAllocated";
			public static final String LOGICAL_TRACK_THRESHOLD = "logicalTrackThreshold";
			public static final String LOGICAL_TRACK_STATUS = "logicalTrackStatus";
			public static final String DATA_STATE = "dataState";
			public static final String CONFIG_STATE = "configState";
		}
	}

	/** Auxiliary volume types by the node's number. */
	static final NIOption[] TYPES = { NIAuxVolumeTypeCKDRepos.Option, NIAuxVolumeTypeCKDVR.Option, NIAuxVolumeTypeFBRepos.Option,
			NIAuxVolumeTypeFBVR.Option };

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// Null input is logged and raised as an NIServerException before any attribute is read.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIAuxVolume.");
			throw new NIServerException(1, "Attributes were null while querying the NIAuxVolume.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// The segment pool is optional. An absent key or a negative number becomes a null extent
		// pool ID.
		int pool = a.containsKey(Constants.Attr.SEGMENT_POOL) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.SEGMENT_POOL)) : -1;
		// Capacities are read as long, while the track threshold, status and states are read as
		// int. The type number is looked up in TYPES through NIOptionConverter and cast to
		// NIAuxVolumeType.
		return new NIAuxVolumeImpl(new NIAuxVolumeID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.AUX_VOLUME))),
				NIfromMcConverter.toString(a.get(Constants.Attr.USER_NAME)), (pool < 0) ? null : new NIExtentPoolID(ess, pool),
				(NIAuxVolumeType) NIOptionConverter.toOption(NIfromMcConverter.toInteger(a.get(Constants.Attr.AUX_VOLUME_TYPE)), TYPES),
				NIfromMcConverter.toLong(a.get(Constants.Attr.CAPACITY_REQUESTED)), NIfromMcConverter.toLong(a.get(Constants.Attr.CAPACITY_USABLE)),
				NIfromMcConverter.toLong(a.get(Constants.Attr.CAPACITY_ALLOCATED)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.LOGICAL_TRACK_THRESHOLD)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.LOGICAL_TRACK_STATUS)), NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_STATE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.CONFIG_STATE)));
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// getVolNumber supplies the value, so volume 12 gives "auxVolume==12". Any other ID type
		// gives null.
		return (id instanceof NIAuxVolumeID) ? Constants.Attr.AUX_VOLUME + "==" + ((NIAuxVolumeID) id).getVolNumber() : null;
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// The resource must be an NIAuxVolume, and its ID, when present, an NIAuxVolumeID, or
		// these casts throw ClassCastException.
		NIAuxVolume v = (NIAuxVolume) resource;
		NIAuxVolumeID id = (NIAuxVolumeID) v.getID();
		// A null ID or a null pool is sent as -1, so each attribute is always present. The user
		// name is taken only from an NIAuxVolumeImpl; any other implementation sends a CtString of
		// null. Usable and allocated capacity, status and states are not sent, only the fields a
		// new volume asks for.
		return new McAttribute[] { new McAttribute(Constants.Attr.AUX_VOLUME, 0, new CtInt32((id == null) ? -1 : id.getVolNumber())),
				new McAttribute(Constants.Attr.USER_NAME, 0, new CtString((v instanceof NIAuxVolumeImpl) ? ((NIAuxVolumeImpl) v).getUserName() : null)),
				new McAttribute(Constants.Attr.SEGMENT_POOL, 0, new CtInt32((v.getExtentPool() == null) ? -1 : v.getExtentPool().getExtentPoolNumber())),
				new McAttribute(Constants.Attr.AUX_VOLUME_TYPE, 0, new CtInt32(NIOptionConverter.fromOption(v.getAuxVolumeType(), TYPES))),
				new McAttribute(Constants.Attr.CAPACITY_REQUESTED, 0, NItoMcConverter.fromLong(v.getCapacityRequested())),
				new McAttribute(Constants.Attr.LOGICAL_TRACK_THRESHOLD, 0, new CtInt32(v.getLogicalTrackThreshold())) };
	}

	/**
	 * The logical track threshold and the capacity requested, those the client set.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		// getSetMethods lists the setters the client called, so a threshold that was never set is
		// left out rather than sent with whatever value the object holds. The resource must be an
		// NIResourceImpl for this cast.
		if (((NIResourceImpl) resource).getSetMethods().contains("setLogicalTrackThreshold")) {
			attrs.add(new McAttribute(Constants.Attr.LOGICAL_TRACK_THRESHOLD, 0, new CtInt32(((NIAuxVolume) resource).getLogicalTrackThreshold())));
		}
		if (((NIResourceImpl) resource).getSetMethods().contains("setCapacityRequested")) {
			attrs.add(new McAttribute(Constants.Attr.CAPACITY_REQUESTED, 0, NItoMcConverter.fromLong(((NIAuxVolume) resource).getCapacityRequested())));
		}
		// When neither setter was called, the result is an empty array, not null.
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// Only the MTMS string and the volume number are read; other attributes in the row are
		// ignored.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NIAuxVolumeID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.AUX_VOLUME)));
	}

	/**
	 * The pool, then the logical and the physical storage it should hold.
	 */
	public CtStructuredData toValidateAction(NIExtentPoolID pool, long logical, long physical) {
		// pool must not be null. The two sizes go as longs through NItoMcConverter, and the pool
		// as a plain CtInt32.
		return new CtStructuredData(new CtDataType[] { new CtInt32(pool.getExtentPoolNumber()), NItoMcConverter.fromLong(logical),
				NItoMcConverter.fromLong(physical) });
	}

	/**
	 * Both resource queries take no input, so each sends an empty structure, built fresh on every
	 * call.
	 */
	public CtStructuredData toQueryRankExtentsAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toQueryExtentSummaryAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * queryRankExtents answers the auxiliary volume, its type, its ranks and the extents on each;
	 * queryExtentSummary answers the auxiliary volume, extent type, data and configuration state,
	 * the extents it holds and its usable capacity.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// out holds the fields of the first structure in the first response. out[0] is always the
		// auxiliary volume number, and it is joined with the caller's image ID, so the image is
		// never read from the answer.
		CtDataType[] out = response[0].getData()[0].getData();
		NIAuxVolumeID volume = new NIAuxVolumeID(id, NIfromMcConverter.toInteger(out[0]));
		if (action.equals(Constants.RsrcAct.QUERY_RANK_EXTENTS)) {
			// Ranks and extents are parallel arrays matched by index. For example, ranks [0, 3]
			// with extents [10, 20] give rank 0 mapped to 10 and rank 3 mapped to 20. The extents
			// array must be at least as long as the ranks array.
			int[] ranks = NIfromMcConverter.toIntegerArray((CtArray) out[2]);
			int[] extents = NIfromMcConverter.toIntegerArray((CtArray) out[3]);
			// LinkedHashMap keeps the ranks in the order of the answer. A rank that repeats keeps
			// only its last count, and each int count is widened to Long.
			Map<NIRankID, Long> extentsByRank = new LinkedHashMap<NIRankID, Long>();
			for (int i = 0; i < ranks.length; i++) {
				extentsByRank.put(new NIRankID(id, ranks[i]), Long.valueOf(extents[i]));
			}
			return new NIQueryRankExtentsAuxVolResultImpl(true, 0L, volume,
					(NIAuxVolumeType) NIOptionConverter.toOption(NIfromMcConverter.toInteger(out[1]), TYPES), extentsByRank);
		}
		if (action.equals(Constants.RsrcAct.QUERY_EXTENT_SUMMARY)) {
			// After the volume, the fields are read in order: the extent type number, two ints,
			// then two longs. All of them pass straight into the result along with true and 0L.
			return new NIExtentSummaryAuxVolResultImpl(true, 0L, volume, NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(out[1])),
					NIfromMcConverter.toInteger(out[2]), NIfromMcConverter.toInteger(out[3]), NIfromMcConverter.toLong(out[4]),
					NIfromMcConverter.toLong(out[5]));
		}
		// An unknown action name gives null, even though the volume number has already been read
		// from out[0].
		return null;
	}
}
