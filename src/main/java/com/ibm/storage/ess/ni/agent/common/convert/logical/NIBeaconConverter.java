/*
 * Packs the inputs and reads the answers of the tier assignment actions for one volume or pool. An
 * instance holds the ID and the extent given at construction. toQueryTierAssignmentAction sends
 * that extent, and convertQueryAction stamps both into the result, so a converter must be built
 * for the same target the action runs on. The assign, unassign and pool builders are static and
 * need no instance.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIBeaconStatusQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIBeaconTierDefinitionQueryResultImpl;

/**
 * The tier assignment actions of the resource manager: on IBM.EssLogicalVolume the assignment of
 * a volume, or of some of its extents, to a tier (a class of drives) and its status, on
 * IBM.EssSegmentPool the tiers of a pool and the reset of its volumes' assignments. Made for the
 * volume or pool, and the extent (-1 for the whole volume), a status is asked of.
 */
public class NIBeaconConverter implements NIResourceQueryActionConverter {

	public interface Constants {
		public interface RsrcAct {
			/** Volume: the tier, the priority and the extents (none: the volume) it assigns. */
			public static final String ASSIGN_TIER = "assignTier";
			/** Volume: the extents unassigned (none: the volume). */
			public static final String UNASSIGN_TIER = "unassignTier";
			/** Volume: the extent asked of (-1: the volume); answers the tier, priority and pending extents. */
			public static final String QUERY_TIER_ASSIGNMENT = "queryTierAssignment";
			/** Pool: answers the array of its tiers. */
			public static final String QUERY_TIER_DEFINITION = "queryTierDefinition";
			/** Pool: removes the assignments of its volumes. */
			public static final String RESET_TIER_ASSIGNMENT = "resetTierAssignment";
		}
	}

	/**
	 * convertQueryAction casts this to NIVolumeID for a tier assignment query and to
	 * NIExtentPoolID for a tier definition query, so its type must match the action asked.
	 */
	private final NIResourceID id;
	/**
	 * This is the value toQueryTierAssignmentAction sends, and it is copied back into the result
	 * unchanged.
	 */
	private final int extent;

	public NIBeaconConverter(NIResourceID id, int extent) {
		this.id = id;
		this.extent = extent;
	}

	/**
	 * Static because it uses no instance state. The three fields go in the order tier, priority,
	 * extents.
	 */
	public static CtStructuredData toAssignTierAction(int tier, int priority, int[] extents) {
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromInt(tier), NItoMcConverter.fromInt(priority),
				NItoMcConverter.fromIntArray(extents) });
	}

	/**
	 * The extent list is the only field. NItoMcConverter.fromIntArray packs it exactly as it is
	 * for assignTier.
	 */
	public static CtStructuredData toUnassignTierAction(int[] extents) {
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromIntArray(extents) });
	}

	public CtStructuredData toQueryTierAssignmentAction() {
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromInt(extent) });
	}

	/**
	 * Both pool actions take no input, so one empty structure serves queryTierDefinition and
	 * resetTierAssignment.
	 */
	public static CtStructuredData toPoolAction() {
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * No resource is read with this converter.
	 */
	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		return null;
	}

	@Override
	public String toSelectString(NIResourceID rid) throws NIServerException {
		// Selects by the rid passed in, not by the stored id. A volume ID becomes the volume
		// attribute's value through NItoMcConverter.fromVolumeID, and a pool ID uses its number.
		// Both use the attribute names of the volume and extent pool converters.
		if (rid instanceof NIVolumeID) {
			return NIVolumeConverter.Constants.Attr.VOLUME + "==" + NItoMcConverter.fromVolumeID((NIVolumeID) rid);
		}
		return (rid instanceof NIExtentPoolID) ? NIExtentPoolConverter.Constants.Attr.SEGMENT_POOL + "==" + ((NIExtentPoolID) rid).getExtentPoolNumber()
				: null;
	}

	/**
	 * queryTierAssignment answers the tier (-1 none), the priority and the extents pending;
	 * queryTierDefinition the array of tiers.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID ess) throws NIServerException {
		// Only the fields of the first structure in the first response are read.
		CtDataType[] out = response[0].getData()[0].getData();
		if (action.equals(Constants.RsrcAct.QUERY_TIER_ASSIGNMENT)) {
			// The three answer fields go in as tier, priority and pending extents, after the
			// stored volume and extent. Here true and 0L come last, unlike in the other result
			// constructors.
			return new NIBeaconStatusQueryResultImpl((NIVolumeID) id, extent, NIfromMcConverter.toInteger(out[0]),
					NIfromMcConverter.toInteger(out[1]), NIfromMcConverter.toInteger(out[2]), true, 0L);
		}
		if (action.equals(Constants.RsrcAct.QUERY_TIER_DEFINITION)) {
			return new NIBeaconTierDefinitionQueryResultImpl((NIExtentPoolID) id, NIfromMcConverter.toIntegerArray((CtArray) out[0]), true, 0L);
		}
		// Answers to assignTier, unassignTier and resetTierAssignment are not decoded and yield
		// null, as does any unknown name.
		return null;
	}
}
