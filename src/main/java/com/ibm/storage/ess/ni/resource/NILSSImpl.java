/*
 * Pairs an LSS ID with its device type; the LSS number is read from the ID rather than stored
 * separately.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * NILSSImpl is the implementation of NILSS.
 */
public class NILSSImpl extends NIResourceImpl implements NILSS {

	private static final long serialVersionUID = 1L;

	private NILSSID id;
	private NIDeviceType deviceType;

	public NILSSImpl(NILSSID id, NIDeviceType deviceType) {
		this.id = id;
		this.deviceType = deviceType;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIDeviceType getDeviceType() {
		return deviceType;
	}

	public void setID(NILSSID id) {
		// Not recorded through addChangedMethod, so replacing the ID does not appear in
		// getSetMethods.
		this.id = id;
	}

	public int getLSSNumber() {
		// Reads through the current ID, so it follows setID and throws NullPointerException if the
		// ID is null.
		return id.getLSSNumber();
	}
}
