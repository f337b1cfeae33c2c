/*
 * Reads port rows into a generic attribute table and turns the setter calls a client recorded into
 * attribute changes. toResource keeps each attribute, keyed by its name, whose value converts to
 * text. toSelectString targets one port by location code. toMcAttributes_forModify walks the
 * setter names the resource recorded and calls a matching public getter by reflection for each.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NICECNetworkPortImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Converts the network ports of the storage node's servers (CECs), rows of the resource manager
 * class IBM.EssCECNetworkPort named by their location code. The resource is an
 * NICECNetworkPortImpl(NIStorageFacilityID, Hashtable of the row's attributes as text); a modify
 * sets the attribute of each setter the client called (setX sets attribute x).
 */
public class NICECNetworkPortConverter implements NIResourceModificationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NICECNetworkPortConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssCECNetworkPort";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String LOCATION_CODE = "locationCode";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying the NICECNetworkPort.");
			throw new NIServerException(1, "Attributes were null while querying the NICECNetworkPort.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		Hashtable table = new Hashtable();
		for (Map.Entry<String, CtDataType> e : a.entrySet()) {
			// Attributes whose text value is null are left out, because a Hashtable rejects null
			// values.
			if (NIfromMcConverter.toString(e.getValue()) != null) {
				table.put(e.getKey(), NIfromMcConverter.toString(e.getValue()));
			}
		}
		return new NICECNetworkPortImpl(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))).getStorageFacility(), table);
	}

	/**
	 * Selects by the location code, the display ID of the port's hardware ID.
	 */
	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		if (!(id instanceof NIHardwareResourceID)) {
			return null;
		}
		String text = id.toString();
		// The location code is taken as the text after the first '/' in the ID's string form.
		// Without a '/', indexOf gives -1 and the whole text is used.
		return Constants.Attr.LOCATION_CODE + "==\"" + text.substring(text.indexOf('/') + 1) + "\"";
	}

	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		for (String setter : ((NIResourceImpl) resource).getSetMethods()) {
			// The property is the setter name minus "set", e.g. setIpAddress gives IpAddress. Its
			// getter is then getIpAddress, and the attribute name is ipAddress.
			String property = setter.substring(3);
			try {
				Method getter = resource.getClass().getMethod("get" + property);
				Object value = getter.invoke(resource);
				String name = Character.toLowerCase(property.charAt(0)) + property.substring(1);
				// Numbers are sent as long values and Booleans as booleans. Every other value is
				// sent as its String.valueOf text.
				attrs.add(new McAttribute(name, 0, (value instanceof Number) ? NItoMcConverter.fromLong(((Number) value).longValue())
						: (value instanceof Boolean) ? NItoMcConverter.fromBoolean((Boolean) value) : NItoMcConverter.fromString(String.valueOf(value))));
			} catch (ReflectiveOperationException e) {
				// A setter without a public getter, or whose getter fails, is logged and left out,
				// and the remaining changes are still sent.
				logger.error("No getter for " + setter + " of " + resource.getClass().getName());
			}
		}
		return attrs.toArray(new McAttribute[attrs.size()]);
	}
}
