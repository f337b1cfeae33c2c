package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureImpl;

import java.util.Hashtable;

/**
 * Converts the storage enclosures (drive enclosures). A row of the resource manager class IBM.EssStorageEnclosure becomes a NIStorageEnclosureImpl of the storage
 * facility, named by its location code. There is no select string by ID; the callers query every
 * row.
 */
public class NIStorageEnclosureConverter implements NIResourceConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIStorageEnclosureConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssStorageEnclosure";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String NAME = "name";
			public static final String STATE = "state";
			public static final String LOCATION_CODE = "locationCode";
			public static final String SERIAL_NUMBER = "serialNumber";
			public static final String MTMS = "mtms";
			public static final String NUMBER_OF_SLOTS = "numberOfSlots";
			public static final String NUMBER_OF_DEVICES = "numberOfDevices";
			public static final String INSTALL_TIME = "installTime";
		}
	}

	/** Row attributes and the keys the hardware resource reads them by. */
	private static final String[][] NAMES = { { Constants.Attr.NAME, "Name" }, { Constants.Attr.STATE, "State" },
			{ Constants.Attr.LOCATION_CODE, "Location Code" }, { Constants.Attr.SERIAL_NUMBER, "Serial Number" },
			{ Constants.Attr.MTMS, "MTMS" }, { Constants.Attr.NUMBER_OF_SLOTS, "Number Of Slots" },
			{ Constants.Attr.NUMBER_OF_DEVICES, "Number Of Devices" }, { Constants.Attr.INSTALL_TIME, "Install Time" } };

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying IBM.EssStorageEnclosure.");
			throw new NIServerException(1, "Attributes were null while querying IBM.EssStorageEnclosure.");
		}
		Hashtable table = NIfromMcConverter.toHardwareAttributes(attrs, NAMES);
		String mtms = NIfromMcConverter.toString(NIfromMcConverter.toAttributeMap(attrs).get(Constants.Attr.SFI_MTMS));
		return new NIStorageEnclosureImpl(new NIESSID(mtms).getStorageFacility(), null, false, (String) table.get("Location Code"), table, null, false);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		return null;
	}
}
