/*
 * Static factory that fills in placeholder values for new resources. Each new ID gets the number
 * -1, counts and states are zero, and references not supplied are null. The storage image is taken
 * from the first ID argument. newVolumeGroupVolumeList chooses the list class from the volume
 * group type.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIArrayImpl;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;

/**
 * Builds the resources a client (or an agent) passes to a create command.
 */
public class NIResourceFactory {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private NIResourceFactory() {
	}

	/**
	 * An array of the given RAID type on the array site (numbered by the node: -1).
	 */
	public static NIArray newArray(NIArraySiteID arraySite, NIRaidType raidType) {
		// A null arraySite throws NullPointerException at getESS.
		return new NIArrayImpl(new NIArrayID(arraySite.getESS(), -1), new NIArraySiteID[] { arraySite }, raidType, null, 0, 0, null, null);
	}

	/**
	 * A rank of the given extent type on the arrays (numbered by the node: -1).
	 */
	public static NIRank newRank(NIArrayID[] arrays, NIExtentType extentType) {
		// arrays must hold at least one entry, because arrays[0] supplies the storage image; an
		// empty array throws ArrayIndexOutOfBoundsException.
		return new NIRankImpl(new NIRankID(arrays[0].getESS(), -1), arrays, extentType, null, -1, null, 0, 0, 0, 0, 0, 0L, null, null, 0);
	}

	/**
	 * A rank of the given extent type on the arrays, encrypted in the encryption group of that
	 * number (of the arrays' storage image).
	 */
	public static NIRank newRank(NIArrayID[] arrays, NIExtentType extentType, int encryptionGroup) {
		// Same as the two-argument form, except that an encryption group ID is built from the
		// storage image of arrays[0] and the given number.
		return new NIRankImpl(new NIRankID(arrays[0].getESS(), -1), arrays, extentType, null, -1, null, 0, 0, 0, 0, 0, 0L,
				new NIEncryptionGroupID(arrays[0].getESS(), encryptionGroup), null, 0);
	}

	/**
	 * An extent pool of that number (its rank group is the number's parity) and extent type.
	 */
	public static NIExtentPool newExtentPool(NIESSID ess, int extentPoolNumber, NIExtentType extentType, String userName) {
		// The rank group is extentPoolNumber % 2: pool 4 gives 0 and pool 7 gives 1, while Java's
		// remainder gives -1 for a negative odd number such as -3.
		return new NIExtentPoolImpl(new NIExtentPoolID(ess, extentPoolNumber), extentPoolNumber % 2, extentType,
				userName, 0, 0, 0, 0, 0L, 0L, false, false, 0f, 0f, 0f, 0f, 0, 0, null, 0f, 0f, 0f, 0);
	}

	/**
	 * An auxiliary volume of that number in the pool's storage image, with the requested
	 * capacity (blocks or cylinders).
	 */
	public static NIAuxVolume newAuxVolume(int volumeNumber, String userName, NIExtentPoolID pool,
			NIAuxVolumeType type, long capacity) {
		// The volume's storage image is taken from pool, so pool must not be null.
		return new NIAuxVolumeImpl(new NIAuxVolumeID(pool.getESS(), volumeNumber), userName, pool, type, capacity);
	}

	/**
	 * An empty volume list for a volume group of that type: a LUN map for the 256-entry map
	 * types, a volume mask otherwise.
	 */
	public static NIVolumeGroupVolumeList newVolumeGroupVolumeList(NIVolumeGroupType type) {
		// Only the two 256-entry map types get an NIVolumeGroupSCSIMap, whose LUNs
		// NIHostVolumeMap.getLun reads. Every other type, including null, gets a plain list.
		if (type instanceof NIVolumeGroupTypeSCSIMap256 || type instanceof NIVolumeGroupTypeSCSI520Map256) {
			return new NIVolumeGroupSCSIMap();
		}
		return new NIVolumeGroupVolumeList();
	}
}
