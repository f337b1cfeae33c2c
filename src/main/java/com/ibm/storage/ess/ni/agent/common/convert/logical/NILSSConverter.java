/*
 * Maps logical subsystems between the resource manager's attribute rows and NILSSImpl objects, and
 * decodes the cooperative caching answer into a bitmap. The device type is translated through
 * NIVolumeConverter.DEVICE_TYPES in both directions, so the two converters share that table.
 * Select strings filter by LSS number or by device type, and modify sends only the SSID taken from
 * the ID.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts logical subsystems (LSS) and the resource manager class IBM.EssLogicalSubsystem, and
 * reads the LSS's cooperative caching bitmap (queryCooperativeCachingEnabled).
 */
public class NILSSConverter implements NIResourceCreationConverter, NIResourceModificationConverter, NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NILSSConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssLogicalSubsystem";

		public interface RsrcAct {
			public static final String QUERY_COOPERATIVE_CACHING = "queryCooperativeCachingEnabled";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String LSS = "lss";
			public static final String SSID = "ssid";
			public static final String DEVICE_TYPE = "deviceType";
		}
	}

	/** Volumes of an LSS: 256, one bit each. */
	private static final int BITMAP_BYTES = 32;

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row is an error, not an empty LSS: it is logged and thrown with code 1.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NILSS.");
			throw new NIServerException(1, "Attributes were null while querying the NILSS.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// Only device codes 0 and 1 index the shared table. Any other code becomes the unknown
		// device type rather than an index error.
		int device = NIfromMcConverter.toInteger(a.get(Constants.Attr.DEVICE_TYPE));
		return new NILSSImpl(new NILSSID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.LSS)), NIfromMcConverter.toInteger(a.get(Constants.Attr.SSID))),
				(device == 0 || device == 1) ? (NIDeviceType) NIVolumeConverter.DEVICE_TYPES[device] : NIDeviceTypeUnknown.Option);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Any other ID type gives null. Example: LSS 16 gives lss==16.
		return (id instanceof NILSSID) ? Constants.Attr.LSS + "==" + ((NILSSID) id).getLSSNumber() : null;
	}

	public String toSelectStringWithDeviceType(NIDeviceType type) {
		// The option's code is looked up in the same table toResource reads from.
		return Constants.Attr.DEVICE_TYPE + "==" + NIOptionConverter.fromOption(type, NIVolumeConverter.DEVICE_TYPES);
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// The LSS number and SSID come from the resource's ID, and the device type from the
		// resource itself.
		NILSSID id = (NILSSID) resource.getID();
		return new McAttribute[] { new McAttribute(Constants.Attr.LSS, 0, new CtInt32(id.getLSSNumber())),
				new McAttribute(Constants.Attr.SSID, 0, new CtInt32(id.getSSID())),
				new McAttribute(Constants.Attr.DEVICE_TYPE, 0,
						new CtInt32(NIOptionConverter.fromOption(((NILSS) resource).getDeviceType(), NIVolumeConverter.DEVICE_TYPES))) };
	}

	/**
	 * The subsystem ID (SSID) of the LSS is the one attribute that changes.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		// No setter list is checked: the SSID is sent on every modify.
		return new McAttribute[] { new McAttribute(Constants.Attr.SSID, 0, new CtInt32(((NILSSID) resource.getID()).getSSID())) };
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NILSSID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.LSS)), NIfromMcConverter.toInteger(a.get(Constants.Attr.SSID)));
	}

	/**
	 * queryCooperativeCachingEnabled answers the numbers (in the LSS) of the volumes with
	 * cooperative caching; the result holds their bitmap, one bit per volume.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		if (!action.equals(Constants.RsrcAct.QUERY_COOPERATIVE_CACHING)) {
			return null;
		}
		// The volume numbers are the first field of the first response's first structured value.
		int[] volumes = NIfromMcConverter.toIntegerArray((CtArray) response[0].getData()[0].getData()[0]);
		// The bitmap starts with every bit clear, so an answer with no volumes gives a bitmap with
		// no bits set.
		NIByteArray bitmap = new NIByteArray(new byte[BITMAP_BYTES]);
		for (int i = 0; i < volumes.length; i++) {
			// Only the low byte of each number is used, so the byte index stays between 0 and 31.
			// Volume 10 sets byte 1, bit 2. A repeated number sets the same bit again.
			bitmap.setBit((volumes[i] & 0xFF) / 8, (volumes[i] & 0xFF) % 8);
		}
		// The result is a list whose only element is the bitmap.
		List list = new ArrayList();
		list.add(bitmap);
		return new NIConfigQueryResultImpl(list, true, 0L);
	}
}
