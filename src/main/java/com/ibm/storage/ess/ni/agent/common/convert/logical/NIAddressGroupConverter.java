/*
 * Reads rows of IBM.EssAddressGroup into NIAddressGroupImpl objects and builds the select string
 * that picks one group by its number. toResource maps the attribute array by name, builds the ID
 * from the image's MTMS string and the group number, and turns the device type number into an
 * option through the DEVICE_TYPES table of NIVolumeConverter. toSelectString goes the other way,
 * from an ID to a filter.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.resource.NIAddressGroupImpl;

import java.util.Map;

/**
 * Converts address groups (16 LSSs that share a device type) and the resource manager class
 * IBM.EssAddressGroup. The resource is an NIAddressGroupImpl(NIAddressGroupID, NIDeviceType).
 */
public class NIAddressGroupConverter implements NIResourceConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIAddressGroupConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssAddressGroup";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String ADDRESS_GROUP = "addressGroup";
			public static final String DEVICE_TYPE = "deviceType";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null array is logged and then raised as an NIServerException built with 1, before any
		// attribute is read.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIAddressGroup.");
			throw new NIServerException(1, "Attributes were null while querying the NIAddressGroup.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		int device = NIfromMcConverter.toInteger(a.get(Constants.Attr.DEVICE_TYPE));
		// Only device numbers 0 and 1 index NIVolumeConverter.DEVICE_TYPES. Any other number, such
		// as 2 or -1, becomes NIDeviceTypeUnknown.Option, so the table is never read out of range.
		return new NIAddressGroupImpl(new NIAddressGroupID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ADDRESS_GROUP))),
				(device == 0 || device == 1) ? (NIDeviceType) NIVolumeConverter.DEVICE_TYPES[device] : NIDeviceTypeUnknown.Option);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Group 3 gives "addressGroup==3". An ID of any other type gives null instead of a string.
		return (id instanceof NIAddressGroupID) ? Constants.Attr.ADDRESS_GROUP + "==" + ((NIAddressGroupID) id).getAddressGroupNumber() : null;
	}
}
