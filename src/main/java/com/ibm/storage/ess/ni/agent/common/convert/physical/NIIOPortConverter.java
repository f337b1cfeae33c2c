/*
 * Turns port rows into one of two resource kinds, chosen by portType, and builds the input of the
 * topology change action. Fibre channel ports are read attribute by attribute into an ID-bearing
 * port. All other ports go through the generic hardware attribute table. Topology numbers pass
 * through NIOptionConverter in both directions.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIFibreChannelPortImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOPortImpl;

import java.util.Hashtable;
import java.util.Map;

/**
 * Converts the I/O ports of the host adapters, rows of the resource manager class IBM.EssHAPort
 * numbered 0xEPSN (enclosure, slot, port). Fibre channel ports (portType 20, 21, 22) become
 * NIFibreChannelPortImpl with their fabric topology; other ports (e.g. ESCON, portType 10) become
 * the hardware view's I/O port. The only port action is changeTopology.
 */
public class NIIOPortConverter implements NIResourceConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIIOPortConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssHAPort";

		public interface RsrcAct {
			public static final String CHANGE_TOPOLOGY = "changeTopology";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String IO_PORT = "ioPort";
			public static final String PORT_TYPE = "portType";
			public static final String NAME = "name";
			public static final String STATE = "state";
			public static final String LOCATION_CODE = "locationCode";
			public static final String SERIAL_NUMBER = "serialNumber";
			public static final String TOPOLOGY = "topology";
		}
	}

	/**
	 * Unlike the shared hardware pairs, these four pairs leave out mtms.
	 */
	private static final String[][] NAMES = { { Constants.Attr.NAME, "Name" }, { Constants.Attr.STATE, "State" },
			{ Constants.Attr.LOCATION_CODE, "Location Code" }, { Constants.Attr.SERIAL_NUMBER, "Serial Number" } };

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIIOPort.");
			throw new NIServerException(1, "Attributes were null while querying the NIIOPort.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		int type = NIfromMcConverter.toInteger(a.get(Constants.Attr.PORT_TYPE));
		String location = NIfromMcConverter.toString(a.get(Constants.Attr.LOCATION_CODE));
		// The range is inclusive: portType 21 gives a fibre channel port, while 10 or 23 gives the
		// hardware I/O port.
		if (type >= 20 && type <= 22) {
			// The fibre channel port is keyed by its ioPort number within the facility, and its
			// state is passed as the raw number.
			return new NIFibreChannelPortImpl(new NIIOPortID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.IO_PORT))), location,
					NIfromMcConverter.toInteger(a.get(Constants.Attr.STATE)),
					NIOptionConverter.toNIFabricTopology(NIfromMcConverter.toInteger(a.get(Constants.Attr.TOPOLOGY))));
		}
		// Ports of other types get no ID; they carry the facility, the location code and the
		// attribute table.
		Hashtable table = NIfromMcConverter.toHardwareAttributes(attrs, NAMES);
		return new NIIOPortImpl(ess.getStorageFacility(), null, false, location, table, null, false);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// For example, port 0x0101 selects ioPort==257, since the number is written in decimal.
		return (id instanceof NIIOPortID) ? Constants.Attr.IO_PORT + "==" + ((NIIOPortID) id).getIOPortNumber() : null;
	}

	/**
	 * One field: the node's number of the new topology.
	 */
	public CtStructuredData toChangeTopologyAction(NIFibreChannelPortImpl port) {
		// The topology number is derived from the port's current topology, so the new topology is
		// set on the port before this is called.
		return new CtStructuredData(new CtDataType[] { new CtInt32(NIOptionConverter.fromNIFabricTopology(port.getTopology())) });
	}
}
