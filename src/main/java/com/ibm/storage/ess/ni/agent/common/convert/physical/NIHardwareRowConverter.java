/*
 * Holds the decoding that all hardware row converters share. A subclass passes its class name and
 * attribute pairs to the constructor and implements newResource. toResource decodes the row into a
 * table with those pairs, reads the facility from the MTMS attribute, and hands both to
 * newResource with the location code from the table.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Hashtable;

/**
 * Base of the converters of the storage node's hardware rows. A row of the resource manager class
 * the subclass names becomes the subclass's hardware resource of the storage facility, named by its
 * location code. There is no select string by ID; the callers query every row.
 */
public abstract class NIHardwareRowConverter implements NIResourceConverter {

	/**
	 * The logger is created from getClass(), so its messages carry the concrete subclass's name.
	 */
	private final Logger logger = NILoggerFactory.getLogger(getClass());

	public interface Constants {
		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String NAME = "name";
			public static final String STATE = "state";
			public static final String LOCATION_CODE = "locationCode";
			public static final String SERIAL_NUMBER = "serialNumber";
			public static final String MTMS = "mtms";
		}
	}

	/** Row attributes and the keys the hardware resource reads them by. */
	protected static final String[][] NAMES = { { Constants.Attr.NAME, "Name" }, { Constants.Attr.STATE, "State" },
			{ Constants.Attr.LOCATION_CODE, "Location Code" }, { Constants.Attr.SERIAL_NUMBER, "Serial Number" },
			{ Constants.Attr.MTMS, "MTMS" } };

	private final String className;
	private final String[][] names;

	/**
	 * The names array must pair locationCode with "Location Code", because toResource reads the
	 * location code from the table by that key. Without the pair, the resource gets a null
	 * location code.
	 */
	protected NIHardwareRowConverter(String className, String[][] names) {
		this.className = className;
		this.names = names;
	}

	/** The hardware resource of the row: its storage facility, location code and attribute table. */
	protected abstract NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table);

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying " + className + ".");
			throw new NIServerException(1, "Attributes were null while querying " + className + ".");
		}
		// The facility MTMS is looked up separately from the table; the NAMES pairs do not include
		// it.
		Hashtable table = NIfromMcConverter.toHardwareAttributes(attrs, names);
		String mtms = NIfromMcConverter.toString(NIfromMcConverter.toAttributeMap(attrs).get(Constants.Attr.SFI_MTMS));
		return newResource(new NIESSID(mtms).getStorageFacility(), (String) table.get("Location Code"), table);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Always null, so no row can be selected by ID through this converter.
		return null;
	}
}
