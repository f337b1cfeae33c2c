/*
 * Reads virtual rank resources of the resource manager class in Constants into NIVirtualRankImpl
 * objects, and builds the filter that selects one rank. It also handles the two resource actions
 * that list a rank's volumes and report its extent usage. Both actions take an empty input
 * structure and answer in the first field of the first response, whose parts are read by position.
 * Volume numbers in an answer are split into LSS and volume through NIVolumeConverter.toVolumeID,
 * so the two converters share that numbering.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIVirtualRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageVRResultImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts virtual ranks (ranks made of an auxiliary volume) and the resource manager class
 * IBM.EssVirtualRank, and reads the virtual rank's volume and extent queries. The resource is an
 * NIVirtualRankImpl.
 */
public class NIVirtualRankConverter implements NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIVirtualRankConverter.class);

	/**
	 * Names of the class, its resource actions and its attributes; convertQueryAction chooses how
	 * to read an answer by comparing the action name with RsrcAct.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssVirtualRank";

		public interface RsrcAct {
			public static final String QUERY_VOLUMES = "queryLogicalVolumes";
			public static final String QUERY_EXTENT_USAGE = "queryExtentUsage";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String VIRTUAL_RANK = "virtualRank";
			public static final String AUX_VOLUME = "auxVolume";
			public static final String SEGMENT_POOL = "segmentPool";
			public static final String EXTENT_TYPE = "extentType";
			public static final String NUM_EXTENTS = "numExtents";
			public static final String NUM_EXTENTS_ALLOCATED = "numExtentsAllocated";
			public static final String CONFIGURATION_STATE = "configurationState";
			public static final String DATA_STATE = "dataState";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null array is rejected with a logged error before any attribute is read.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIVirtualRank.");
			throw new NIServerException(1, "Attributes were null while querying the NIVirtualRank.");
		}
		// Every identifier built below shares the image ID read once from SFI_MTMS.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// A missing pool attribute counts as -1, and any negative pool gives a null extent pool,
		// so a rank outside any pool carries no pool ID.
		int pool = a.containsKey(Constants.Attr.SEGMENT_POOL) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.SEGMENT_POOL)) : -1;
		return new NIVirtualRankImpl(new NIVirtualRankID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.VIRTUAL_RANK))),
				new NIAuxVolumeID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.AUX_VOLUME))),
				(pool < 0) ? null : new NIExtentPoolID(ess, pool),
				NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(a.get(Constants.Attr.EXTENT_TYPE))),
				NIfromMcConverter.toLong(a.get(Constants.Attr.NUM_EXTENTS)), NIfromMcConverter.toLong(a.get(Constants.Attr.NUM_EXTENTS_ALLOCATED)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.CONFIGURATION_STATE)), NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_STATE)));
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// IDs that are not virtual rank IDs give null; rank 7 gives "virtualRank==7".
		return (id instanceof NIVirtualRankID) ? Constants.Attr.VIRTUAL_RANK + "==" + ((NIVirtualRankID) id).getVirtualRankNumber() : null;
	}

	/**
	 * Neither action takes arguments, so its input is a structure with no fields.
	 */
	public CtStructuredData toQueryVolumesAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	public CtStructuredData toQueryExtentUsageAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * queryLogicalVolumes answers the numbers of the volumes with extents on the virtual rank;
	 * queryExtentUsage answers the virtual rank, its configuration and data state, its extents,
	 * pool, extent type and the extents allocated to volumes.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// The first field of the first response holds an array of volume numbers; for 0x0102 the
		// volume ID is LSS 1, volume 2.
		if (action.equals(Constants.RsrcAct.QUERY_VOLUMES)) {
			int[] numbers = NIfromMcConverter.toIntegerArray((CtArray) response[0].getData()[0].getData()[0]);
			List volumes = new ArrayList();
			for (int i = 0; i < numbers.length; i++) {
				volumes.add(NIVolumeConverter.toVolumeID(id, numbers[i]));
			}
			// The volume IDs keep the order in which the node listed them.
			return new NIConfigQueryResultImpl(volumes, true, 0L);
		}
		if (action.equals(Constants.RsrcAct.QUERY_EXTENT_USAGE)) {
			// The seven parts are read by position, so the node must keep the order given above.
			// Part 4 always builds a pool ID here, even for a negative number, unlike toResource.
			CtDataType[] out = response[0].getData()[0].getData();
			return new NIExtentUsageVRResultImpl(true, 0L, new NIVirtualRankID(id, NIfromMcConverter.toInteger(out[0])),
					NIfromMcConverter.toInteger(out[1]), NIfromMcConverter.toInteger(out[2]), NIfromMcConverter.toLong(out[3]),
					new NIExtentPoolID(id, NIfromMcConverter.toInteger(out[4])), NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(out[5])),
					NIfromMcConverter.toLong(out[6]));
		}
		// Any other action name returns null instead of a result.
		return null;
	}
}
