/*
 * Moves arrays between IBM.EssArray rows and NIArrayImpl objects in both directions. toResource
 * reads the site numbers, the per-site disk and spare counts and the RAID type from one attribute
 * map, and zips them by index into site IDs and NIArraySiteConfiguration entries.
 * toMcAttributes_forCreate goes the other way and sends only the site numbers, the RAID type and,
 * when the configuration lines up with the sites, the spare counts. toResourceID rebuilds just the
 * ID from a row, and toSelectString filters on the array number.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;
import com.ibm.storage.ess.ni.resource.NIArrayImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts arrays and the resource manager class IBM.EssArray. For each array site the row keeps
 * the disks and the spares of the array on it; the parity of the site configuration follows from
 * the RAID type (RAID 6 keeps two, RAID 5 one, RAID 10 none).
 */
public class NIArrayConverter implements NIResourceCreationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIArrayConverter.class);

	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssArray";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String ARRAY = "array";
			public static final String ARRAY_SITES = "arraySites";
			public static final String RAID_TYPE = "raidType";
			public static final String RANK = "rank";
			public static final String ARRAY_STATUS = "arrayStatus";
			public static final String DATA_STATE = "dataState";
			public static final String SERIAL_NUMBER = "serialNumber";
			public static final String SITE_DDMS = "siteDDMs";
			public static final String SITE_SPARES = "siteSpares";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// Null input is logged and rejected before the attribute map is built.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NIArray.");
			throw new NIServerException(1, "Attributes were null while querying the NIArray.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// The three integer attributes are read as CtArray values. The site list alone decides how
		// many entries the result has, and the disk and spare arrays are matched to it by
		// position.
		int[] sites = NIfromMcConverter.toIntegerArray((CtArray) a.get(Constants.Attr.ARRAY_SITES));
		int[] ddms = NIfromMcConverter.toIntegerArray((CtArray) a.get(Constants.Attr.SITE_DDMS));
		int[] spares = NIfromMcConverter.toIntegerArray((CtArray) a.get(Constants.Attr.SITE_SPARES));
		NIRaidType raid = NIOptionConverter.toNIRaidType(NIfromMcConverter.toString(a.get(Constants.Attr.RAID_TYPE)));
		// A missing site list gives zero-length ID and configuration arrays rather than null.
		NIArraySiteID[] siteIDs = new NIArraySiteID[(sites == null) ? 0 : sites.length];
		NIArraySiteConfiguration[] config = new NIArraySiteConfiguration[siteIDs.length];
		for (int i = 0; i < siteIDs.length; i++) {
			siteIDs[i] = new NIArraySiteID(ess, sites[i]);
			// Disk and spare lists shorter than the site list are padded with 0; for example,
			// sites [4, 5] with spares [2] give spare counts 2 and 0. The last two arguments come
			// from the RAID type: RAID 6 gives 1 and 1, RAID 5 gives 1 and 0, and any other type
			// gives 0 and 0.
			config[i] = new NIArraySiteConfiguration((ddms != null && i < ddms.length) ? ddms[i] : 0,
					(spares != null && i < spares.length) ? spares[i] : 0, (raid instanceof NIRaidType5 || raid instanceof NIRaidType6) ? 1 : 0,
					(raid instanceof NIRaidType6) ? 1 : 0);
		}
		// The rank attribute is optional. When it is absent, or when it holds a negative number,
		// the array gets a null rank ID instead of one built from -1.
		int rank = a.containsKey(Constants.Attr.RANK) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.RANK)) : -1;
		return new NIArrayImpl(new NIArrayID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY))), siteIDs, raid,
				(rank < 0) ? null : new NIRankID(ess, rank), NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY_STATUS)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.DATA_STATE)), NIfromMcConverter.toString(a.get(Constants.Attr.SERIAL_NUMBER)),
				config);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		return (id instanceof NIArrayID) ? Constants.Attr.ARRAY + "==" + ((NIArrayID) id).getArrayNumber() : null;
	}

	/**
	 * The array sites and the RAID type; the spares per site when the array gives its
	 * configuration.
	 */
	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		NIArray array = (NIArray) resource;
		NIArraySiteID[] siteIDs = array.getArraySites();
		// A null site list on the array is sent as an empty integer array.
		int[] sites = new int[(siteIDs == null) ? 0 : siteIDs.length];
		for (int i = 0; i < sites.length; i++) {
			sites[i] = siteIDs[i].getArraySiteNumber();
		}
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		attrs.add(new McAttribute(Constants.Attr.ARRAY_SITES, 0, NItoMcConverter.fromIntArray(sites)));
		attrs.add(new McAttribute(Constants.Attr.RAID_TYPE, 0, NItoMcConverter.fromString(NIOptionConverter.fromNIRaidType(array.getRaidType()))));
		NIArraySiteConfiguration[] config = array.getArraySiteConfiguration();
		// Spare counts go out only when there is exactly one configuration entry per site. A null
		// or mismatched configuration, for example three entries for two sites, leaves the
		// siteSpares attribute out entirely.
		if (config != null && config.length == sites.length) {
			int[] spares = new int[config.length];
			for (int i = 0; i < spares.length; i++) {
				spares[i] = config[i].getNumSpares();
			}
			attrs.add(new McAttribute(Constants.Attr.SITE_SPARES, 0, NItoMcConverter.fromIntArray(spares)));
		}
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// Only the MTMS string and the array number are read, so any other attributes in the row
		// are ignored.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NIArrayID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ARRAY)));
	}
}
