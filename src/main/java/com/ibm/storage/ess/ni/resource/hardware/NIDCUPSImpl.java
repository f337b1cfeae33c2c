/*
 * Models a DC power supply in the hardware tree; on top of the common attributes it parses the
 * optional EPLD State attribute into an int code and turns that code into a readable text.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIDCUPS;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

import java.util.Hashtable;

/**
 * A DC uninterruptible power supply; besides the common attributes it reports why its EPLD was
 * last reset.
 */
public class NIDCUPSImpl extends NIAbstractHardwareResource implements NIDCUPS {

	private static final long serialVersionUID = 1L;

	private static final String ATTR_EPLD_STATE = "EPLD State";

	/**
	 * Keeps the int default 0 until setSpecialAttrs finds the key; a value present but not numeric
	 * stores STATE_UNKNOWN instead.
	 */
	private int epldState;

	public NIDCUPSImpl(NIStorageFacilityID sfID, NIHardwareResource parent, boolean isLogical, String displayID,
			Hashtable attrs, String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}

	public void setSpecialAttrs(Hashtable attrs) {
		setCommonAttrs(attrs);
		// A call whose attrs lack the key keeps the code from an earlier call rather than clearing
		// it.
		if (attrs.containsKey(ATTR_EPLD_STATE)) {
			try {
				epldState = getAttrIntVal(attrs, ATTR_EPLD_STATE);
			} catch (NumberFormatException e) {
				logger.debug_general("Invalid EPLD state " + getAttrVal(attrs, ATTR_EPLD_STATE));
				epldState = STATE_UNKNOWN;
			}
		}
	}

	public int getEPLDState() {
		return epldState;
	}

	/**
	 * A code that matches none of the three constants, such as the default 0 if that is not one of
	 * them, gives "unknown".
	 */
	public String getEPLDStateString() {
		switch (epldState) {
		case EPLD_STATE_5S:
			return "5 seconds";
		case EPLD_STATE_50S:
			return "50 seconds";
		case EPLD_STATE_240S:
			return "240 seconds";
		default:
			return "unknown";
		}
	}
}
