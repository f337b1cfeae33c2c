/*
 * Builds the resource for an I/O enclosure: its ID comes from the storage facility ID and the
 * display ID, and its serial is taken from the inherited location code once the common attributes
 * are applied.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIIOEnclosure;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIIOEnclosureID;

import java.util.Hashtable;

public class NIIOEnclosureImpl extends NIAbstractHardwareResource implements NIIOEnclosure {

	private static final long serialVersionUID = 1L;
	
	public NIIOEnclosureImpl(NIStorageFacilityID sfID, NIHardwareResource parent,
			boolean isLogical, String displayID, Hashtable attrs,
			String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}

	protected void buildID() {

		rsrcID = new NIIOEnclosureID(sfID,displayID);

	}

	public void setSpecialAttrs(Hashtable attrs) {
		setCommonAttrs(attrs);
		// the serial is the part of the location code after the last dot
		if( null != locationCode && !"".equals(locationCode)) {
			// The serial is everything after the last dot, so "a.b.c" gives "c"; with no dot, or a
			// null or empty location code, serial is left as it was.
			int lastDotIndex = locationCode.lastIndexOf(".");
			if( -1 != lastDotIndex) {
				serial = locationCode.substring(lastDotIndex+1);
			}
		}
	}
}
