/*
 * Translates between volume group resources and the rows and action answers of the resource
 * manager. toResource and toResourceID read a row's attribute map, the toMcAttributes methods
 * build attribute arrays for create and rename, and the to…Action methods build action inputs.
 * Volume numbers are decoded in one place, toVolumeList, which keeps LUN positions for the map
 * types and drops free entries otherwise. The one instance field is set by toQueryVolumeMapAction
 * and changes how convertQueryAction reads later getVolumeMap answers, so the input builder and
 * the answer reader must run on the same converter instance.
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
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeGroupResultImpl;
import com.ibm.storage.ess.ni.results.NIVolumeMapQueryResultImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Converts volume groups and the resource manager class IBM.EssVolumeGroup. The row keeps the
 * group's volumes: for the 256-entry map types by LUN position (-1 for a free LUN), for the other
 * types as a mask. The converter reads the volume map and mask queries and the class action
 * queryVolumeGroups (the groups that hold a volume).
 */
public class NIVolumeGroupConverter implements NIResourceCreationConverter, NIResourceModificationConverter,
		NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIVolumeGroupConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssVolumeGroup";

		public interface ClassAct {
			public static final String QUERY_VOLUME_GROUPS = "queryVolumeGroups";
		}

		public interface RsrcAct {
			public static final String GET_VOLUME_MAP = "getVolumeMap";
			public static final String GET_VOLUME_MASK = "getVolumeMask";
			public static final String CHANGE_VOLUME_MAP = "changeVolumeMap";
			public static final String CHANGE_VOLUME_MASK = "changeVolumeMask";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String VOLUME_GROUP = "volumeGroup";
			public static final String USER_NAME = "userName";
			public static final String TYPE = "type";
			public static final String VOLUMES = "volumes";
		}
	}

	/** Volume group types by the node's number; -1 is a volume mask. */
	static final NIOption[] TYPES = { NIVolumeGroupTypeSCSIMap256.Option, NIVolumeGroupTypeSCSI520Map256.Option };

	/** Set when this converter built a volume map query: its answer is a volume map result. */
	private boolean volumeMapQuery;

	/**
	 * A null array fails with code 1. The ID pairs the row's facility MTMS with its volumeGroup
	 * number. A row without a type attribute passes -1 to toOption, which TYPES takes as the mask
	 * case.
	 */
	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIVolumeGroup.");
			throw new NIServerException(1, "Attributes were null while querying the NIVolumeGroup.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// The group is built with its type first because setVolumeGroupList below reads
		// vg.getType() to choose between map and mask decoding. For example, volumes [5, -1, 7] on
		// an SCSIMap256 group give a map of volume 5, a free LUN and volume 7; on a mask type they
		// give just volumes 5 and 7.
		NIVolumeGroupImpl vg = new NIVolumeGroupImpl(new NIVolumeGroupID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME_GROUP))),
				NIfromMcConverter.toString(a.get(Constants.Attr.USER_NAME)),
				(NIVolumeGroupType) NIOptionConverter.toOption(a.containsKey(Constants.Attr.TYPE) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.TYPE)) : -1, TYPES));
		// the row's volumes, read as getVolumeMap (map types) or getVolumeMask answers them
		vg.setVolumeGroupList(toVolumeList(ess, NIfromMcConverter.toIntegerArray((CtArray) a.get(Constants.Attr.VOLUMES)),
				vg.getType() instanceof NIVolumeGroupTypeSCSIMap256 || vg.getType() instanceof NIVolumeGroupTypeSCSI520Map256));
		return vg;
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Selects by group number alone, e.g. group 12 gives volumeGroup==12. Any other ID type
		// gives null.
		return (id instanceof NIVolumeGroupID) ? Constants.Attr.VOLUME_GROUP + "==" + ((NIVolumeGroupID) id).getVolumeGroupNumber() : null;
	}

	/**
	 * The name, the type, and the volumes the group is created with.
	 */
	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// A resource that is not an NIVolumeGroup fails here with a ClassCastException.
		NIVolumeGroup vg = (NIVolumeGroup) resource;
		// The volumes come from the first source that is set: a map's LUN contents, else the plain
		// volume list, else the volume map. With none set, the empty array is sent. toArray with
		// this zero-length array allocates a new array of the right size.
		NIVolumeID[] volumes = new NIVolumeID[0];
		if (vg.getVolumeGroupList() instanceof NIVolumeGroupMap) {
			volumes = ((NIVolumeGroupMap) vg.getVolumeGroupList()).getMapContents().toArray(volumes);
		} else if (vg.getVolumeGroupList() != null) {
			volumes = vg.getVolumeGroupList().getVolumesInVolumeGroup().toArray(volumes);
		} else if (vg.getVolumeMap() != null) {
			volumes = vg.getVolumeMap().toArray();
		}
		// TYPES is used the same way as in toResource, so the number written is the one toResource
		// turns back into the type.
		return new McAttribute[] {
				new McAttribute(Constants.Attr.USER_NAME, 0, new CtString((vg instanceof NIVolumeGroupImpl) ? ((NIVolumeGroupImpl) vg).getUserName() : null)),
				new McAttribute(Constants.Attr.TYPE, 0, new CtInt32(NIOptionConverter.fromOption(vg.getType(), TYPES))),
				new McAttribute(Constants.Attr.VOLUMES, 0, NItoMcConverter.fromVolumeIDs(volumes)) };
	}

	/**
	 * The name, when the client set it; the volumes change through changeVolumeMap and
	 * changeVolumeMask.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		// Only a recorded setUserName call produces an attribute. Any other resource, or one whose
		// name was not set, gives an empty array, so no attribute is written.
		if (resource instanceof NIVolumeGroupImpl && ((NIResourceImpl) resource).getSetMethods().contains("setUserName")) {
			return new McAttribute[] { new McAttribute(Constants.Attr.USER_NAME, 0, new CtString(((NIVolumeGroupImpl) resource).getUserName())) };
		}
		return new McAttribute[0];
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// Builds the same ID as toResource without decoding the rest of the row. Unlike
		// toResource, it has no null check on attrs.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NIVolumeGroupID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME_GROUP)));
	}

	/**
	 * One field: the number of the volume whose groups are asked for.
	 */
	public CtStructuredData toQueryVolumeGroupsVolumes(NIVolumeID volume) {
		return new CtStructuredData(new CtDataType[] { new CtInt32(NItoMcConverter.fromVolumeID(volume)) });
	}

	/**
	 * Input of getVolumeMap for a volume map result; the answer of this converter is then read as
	 * one.
	 */
	public CtStructuredData toQueryVolumeMapAction() {
		// Nothing in this class clears this flag. Once it is set, every later getVolumeMap answer
		// read by the same instance becomes a volume map result.
		volumeMapQuery = true;
		return new CtStructuredData(new CtDataType[0]);
	}

	/**
	 * getVolumeMap and getVolumeMask answer the volumes of the group (by LUN position for a map,
	 * -1 for a free LUN); the result holds the group's volume list. queryVolumeGroups answers the
	 * numbers of the groups.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// Every action's answer is expected to carry an integer array as the first element of the
		// first data field of the first response. This is read before the action name is checked,
		// so an unknown action of another shape fails here instead of reaching the null return.
		int[] numbers = NIfromMcConverter.toIntegerArray((CtArray) response[0].getData()[0].getData()[0]);
		if (action.equals(Constants.ClassAct.QUERY_VOLUME_GROUPS)) {
			// Each number becomes a group of the facility passed in. For example, an answer [3, 8]
			// gives groups 3 and 8 of id.
			NIVolumeGroupID[] groups = new NIVolumeGroupID[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				groups[i] = new NIVolumeGroupID(id, numbers[i]);
			}
			return new NIQueryVolumeGroupResultImpl(true, 0L, groups);
		}
		if (action.equals(Constants.RsrcAct.GET_VOLUME_MAP) || action.equals(Constants.RsrcAct.GET_VOLUME_MASK)) {
			// Only getVolumeMap keeps LUN positions. A getVolumeMask answer loses its free
			// entries.
			NIVolumeGroupVolumeList volumes = toVolumeList(id, numbers, action.equals(Constants.RsrcAct.GET_VOLUME_MAP));
			if (action.equals(Constants.RsrcAct.GET_VOLUME_MAP) && volumeMapQuery) {
				// The cast holds because toVolumeList with map set always returns an
				// NIVolumeGroupSCSIMap.
				return new NIVolumeMapQueryResultImpl(true, 0L, (NIVolumeGroupSCSIMap) volumes);
			}
			// Without the flag, or for a mask, the single volume list is wrapped in a one-element
			// list of a config query result.
			List list = new ArrayList();
			list.add(volumes);
			return new NIConfigQueryResultImpl(list, true, 0L);
		}
		// Actions other than the three named ones give null.
		return null;
	}

	/**
	 * The volumes of the numbers (-1 for a free LUN): a map by LUN position, else the volumes.
	 */
	private static NIVolumeGroupVolumeList toVolumeList(NIESSID id, int[] numbers, boolean map) {
		List<NIVolumeID> volumes = new ArrayList<NIVolumeID>();
		for (int i = 0; i < numbers.length; i++) {
			// Any negative number, not only -1, becomes a null placeholder, so each entry keeps
			// its LUN position.
			volumes.add((numbers[i] < 0) ? null : NIVolumeConverter.toVolumeID(id, numbers[i]));
		}
		if (map) {
			return new NIVolumeGroupSCSIMap(volumes);
		}
		// The mask form removes every null placeholder, so [5, -1, 7] shrinks to two volumes.
		volumes.removeAll(Collections.singleton(null));
		return new NIVolumeGroupVolumeList(volumes);
	}
}
