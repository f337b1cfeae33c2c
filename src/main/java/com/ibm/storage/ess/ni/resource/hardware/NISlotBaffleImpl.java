/*
 * Models a slot baffle in the hardware tree: the constructor passes every argument to the shared
 * hardware base, and setSpecialAttrs reads only the attributes all hardware resources share.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

import java.util.Hashtable;

/**
 * A slot baffle (the cover of an empty slot) as the hardware view reports it; it has only the
 * common attributes.
 */
public class NISlotBaffleImpl extends NIAbstractHardwareResource {

	private static final long serialVersionUID = 1L;

	public NISlotBaffleImpl(NIStorageFacilityID sfID, NIHardwareResource parent, boolean isLogical, String displayID,
			Hashtable attrs, String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}

	/**
	 * A baffle has no attribute of its own, so any extra keys in attrs are ignored.
	 */
	public void setSpecialAttrs(Hashtable attrs) {
		setCommonAttrs(attrs);
	}
}
