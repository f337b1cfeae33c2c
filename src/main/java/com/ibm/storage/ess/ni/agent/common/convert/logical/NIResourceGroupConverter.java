/*
 * Maps between resource group objects and the attribute arrays of the resource manager class named
 * in Constants. toResource and toResourceID both read the image and the group number from the
 * attribute map, and toSelectString builds the query filter from a group ID. A create writes only
 * the group number, and a modify writes nothing.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceGroupImpl;

import java.util.Map;

/**
 * Converts resource groups and the resource manager class IBM.EssResourceGroup. A resource group
 * is known by its number; the resource is an NIResourceGroupImpl(NIResourceGroupID).
 */
public class NIResourceGroupConverter implements NIResourceCreationConverter, NIResourceModificationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIResourceGroupConverter.class);

	/**
	 * Class and attribute names as the node spells them. The select string and the create
	 * attributes use RESOURCE_GROUP, and reading a resource also needs SFI_MTMS.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssResourceGroup";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String RESOURCE_GROUP = "resourceGroup";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null array is rejected here with a logged error rather than left to fail inside the
		// attribute map.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIResourceGroup.");
			throw new NIServerException(1, "Attributes were null while querying the NIResourceGroup.");
		}
		// The ID built by toResourceID is the only state the resource carries, so a resource is
		// converted exactly as its ID is.
		return new NIResourceGroupImpl((NIResourceGroupID) toResourceID(attrs));
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Any ID that is not a resource group ID gives null rather than a filter; group 3 gives
		// "resourceGroup==3".
		return (id instanceof NIResourceGroupID) ? Constants.Attr.RESOURCE_GROUP + "==" + ((NIResourceGroupID) id).getResourceGroupNumber() : null;
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		NIResourceGroupID id = (NIResourceGroupID) resource.getID();
		// A resource without an ID is sent with the number -1.
		return new McAttribute[] { new McAttribute(Constants.Attr.RESOURCE_GROUP, 0, new CtInt32((id == null) ? -1 : id.getResourceGroupNumber())) };
	}

	/**
	 * A resource group has no attribute besides its number, so a modify sets none.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		return new McAttribute[0];
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// Attributes are looked up by name, so their order in the array does not matter.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NIResourceGroupID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.RESOURCE_GROUP)));
	}
}
