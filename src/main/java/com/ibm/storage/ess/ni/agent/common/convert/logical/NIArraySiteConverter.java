/*
 * Translates IBM.EssArraySite rows into NIArraySiteImpl objects, and packs and unpacks the inputs
 * and answers of two prediction actions. A caller builds the input with
 * toQueryPredictedSparingArraySites or toQueryPredictedCapacityArraySites and runs the matching
 * action named in Constants. The response and that same action name then go to convertQueryAction,
 * which chooses the result type from the name. The builders keep no state, so they may be called
 * in any order.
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
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.resource.NIArraySiteImpl;
import com.ibm.storage.ess.ni.results.NIQueryPredictedCapacityResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryPredictedSparingResultImpl;

import java.util.Map;

/**
 * Converts array sites and the resource manager class IBM.EssArraySite: rows, select strings, and
 * the predictions of the spares a new array would take on each site (class action
 * queryPredictedSparing) and of the extents a rank on a site would hold (queryPredictedCapacity).
 */
public class NIArraySiteConverter implements NIResourceQueryActionConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIArraySiteConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssArraySite";

		public interface ClassAct {
			public static final String QUERY_PREDICTED_SPARING = "queryPredictedSparing";
		}

		public interface RsrcAct {
			public static final String QUERY_PREDICTED_CAPACITY = "queryPredictedCapacity";
		}

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String ARRAY_SITE = "arraySite";
			public static final String ARRAY = "array";
			public static final String ARRAY_SITE_STATUS = "arraySiteStatus";
			public static final String DA_PAIR = "daPair";
			public static final String DISK_CAPACITY = "diskCapacity";
			public static final String DISK_CLASS = "diskClass";
			public static final String DISK_FORM_FACTOR = "diskFormFactor";
			public static final String DISK_INTERFACE_RATE = "diskInterfaceRate";
			public static final String DISK_INTERFACE_TYPE = "diskInterfaceType";
			public static final String DISK_RPM = "diskRPM";
			public static final String DISK_SERIAL_NUMBERS = "diskSerialNumbers";
			public static final String DATA_ENCRYPTION = "dataEncryption";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIArraySite.");
			throw new NIServerException(1, "Attributes were null while querying the NIArraySite.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// The array attribute is optional. An absent key or a negative number leaves the site's
		// array ID null rather than built from -1.
		int array = a.containsKey(Constants.Attr.ARRAY) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY)) : -1;
		// The arguments follow the order of the NIArraySiteImpl constructor. The disk interface
		// type is the only string among the disk fields, the serial numbers come as a CtArray of
		// strings, and encryption is true only when its number is exactly 1, so 0 or 2 both give
		// false.
		return new NIArraySiteImpl(new NIArraySiteID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY_SITE))),
				(array < 0) ? null : new NIArrayID(ess, array),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY_SITE_STATUS)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DA_PAIR)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DISK_CAPACITY)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DISK_CLASS)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DISK_FORM_FACTOR)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DISK_INTERFACE_RATE)),
				NIfromMcConverter.toString(a.get(Constants.Attr.DISK_INTERFACE_TYPE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DISK_RPM)),
				NIfromMcConverter.toStringArray((CtArray) a.get(Constants.Attr.DISK_SERIAL_NUMBERS)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_ENCRYPTION)) == 1);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Site 7 gives "arraySite==7". Any other ID type gives null.
		return (id instanceof NIArraySiteID) ? Constants.Attr.ARRAY_SITE + "==" + ((NIArraySiteID) id).getArraySiteNumber() : null;
	}

	/**
	 * One field: the numbers of the sites, in the order the answer keeps.
	 */
	public CtStructuredData toQueryPredictedSparingArraySites(NIArraySiteID[] sites) {
		// sites must not be null, since its length sizes the number array. An empty array sends an
		// empty number list.
		int[] numbers = new int[sites.length];
		for (int i = 0; i < sites.length; i++) {
			numbers[i] = sites[i].getArraySiteNumber();
		}
		return new CtStructuredData(new CtDataType[] { NItoMcConverter.fromIntArray(numbers) });
	}

	/**
	 * The extent type (0 CKD, 1 FB), the RAID type ("RAID5", "RAID6", "RAID10") and the spares the
	 * array would keep.
	 */
	public CtStructuredData toQueryPredictedCapacityArraySites(NIExtentType extentType, NIRaidType raidType, int spares) {
		// The three fields go in a fixed order, int, string and int. NIOptionConverter turns the
		// extent and RAID options into the number and the text the action carries.
		return new CtStructuredData(new CtDataType[] { new CtInt32(NIOptionConverter.fromNIExtentType(extentType)),
				new CtString(NIOptionConverter.fromNIRaidType(raidType)), new CtInt32(spares) });
	}

	/**
	 * queryPredictedSparing answers an array of spares, one per site asked; queryPredictedCapacity
	 * answers the number of extents.
	 */
	@Override
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException {
		// Only the first response and its first structured data are read. out holds that
		// structure's fields, and both actions take their answer from out[0].
		CtDataType[] out = response[0].getData()[0].getData();
		if (action.equals(Constants.ClassAct.QUERY_PREDICTED_SPARING)) {
			// Both results are built with true and 0L whatever the answer holds, since no status
			// field is read from out.
			return new NIQueryPredictedSparingResultImpl(true, 0L, NIfromMcConverter.toIntegerArray((CtArray) out[0]));
		}
		if (action.equals(Constants.RsrcAct.QUERY_PREDICTED_CAPACITY)) {
			return new NIQueryPredictedCapacityResultImpl(true, 0L, NIfromMcConverter.toInteger(out[0]));
		}
		// Any other action name gives null rather than an exception, so callers must pass one of
		// the two names above.
		return null;
	}
}
