/*
 * Static helpers that turn volume lists into the byte and string arrays kept in extraction tokens,
 * and that derive a sub-event's ID from the grouped event's ID.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.List;

/**
 * Packs the volumes of a grouped system event into its extraction tokens, in the form the
 * extractors (such as NIVolMapToClusterSeExtractor) read back, and numbers the single events
 * split from a grouped one.
 */
public final class NISystemEventExtractorUtil {

	private NISystemEventExtractorUtil() {
	}

	/**
	 * Two bytes per volume, in list order: its LSS number, then its volume number.
	 */
	public static byte[] storeVolumeIDs(List volumeIDs) {
		// Each volume takes two bytes, so a list of 3 volumes gives 6 bytes, and an empty list
		// gives an empty array.
		byte[] bytes = new byte[volumeIDs.size() * 2];
		for (int i = 0; i < volumeIDs.size(); i++) {
			NIVolumeID volID = (NIVolumeID) volumeIDs.get(i);
			// Each value is cast to byte, so only its low 8 bits are kept; for example, LSS 1 with
			// volume 3 followed by LSS 2 with volume 7 gives 1, 3, 2, 7.
			bytes[2 * i] = (byte) volID.getLSS().getLSSNumber();
			bytes[2 * i + 1] = (byte) volID.getVolNumber();
		}
		return bytes;
	}

	/**
	 * The names in list order.
	 */
	public static String[] storeVolumeNames(List volumeNames) {
		// Every element must be a String; any other element makes toArray throw an
		// ArrayStoreException.
		return (String[]) volumeNames.toArray(new String[volumeNames.size()]);
	}

	/**
	 * One byte per volume, in list order: its LUN in the volume group. Empty when the group is not a
	 * SCSI map, which tells the extractor to derive the LUNs from the volume IDs.
	 */
	public static byte[] storeLunIDs(List volumeIDs, NIVolumeGroupVolumeList volumeGroupList) {
		// A null group also fails this instanceof test, so it too returns the empty array.
		if (!(volumeGroupList instanceof NIVolumeGroupSCSIMap)) {
			return new byte[0];
		}
		byte[] luns = new byte[volumeIDs.size()];
		for (int i = 0; i < luns.length; i++) {
			// Each LUN is looked up by volume ID and cut to one byte, so position i here matches
			// volume i in storeVolumeIDs.
			luns[i] = (byte) ((NIVolumeGroupSCSIMap) volumeGroupList).getLunID((NIVolumeID) volumeIDs.get(i));
		}
		return luns;
	}

	/**
	 * Sub-event n (counted from 1) of a grouped event takes the n-th number after the grouped
	 * event's own.
	 */
	public static NISystemEventID calculateSubEvtID(NIResourceID groupedID, int subNumber) {
		// For example, a grouped event number of 100 with sub-event 2 gives 102; an ID of any
		// other type fails the cast with a ClassCastException.
		return new NISystemEventID(((NISystemEventID) groupedID).getEventNumber() + subNumber);
	}
}
