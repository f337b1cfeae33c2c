/*
 * Holds one serviceable event as a value object: the constructor stores the reported fields and
 * builds the identifier from the facility and the problem number, and the getters hand them back
 * unchanged.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIServiceableEvent;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIServiceableEventID;

/**
 * A serviceable event (problem) of a storage facility as the hardware view reports it. Status 0 is
 * open and 1 closed; type 1 is a customer notification; the call home status is 0 none, 1
 * attempting, 2 successful, 3 failed.
 */
public class NIServiceableEventImpl implements NIServiceableEvent {
	private static final long serialVersionUID = 1L;

	private NIServiceableEventID id;
	private String problemNum;
	private String refCode;
	private String seText;
	private int status;
	private int type;
	private int callHomeStatus;
	private boolean crossHMC;

	public NIServiceableEventImpl(NIStorageFacilityID sfID, String problemNum, String refCode, String seText, int status, int type,
			int callHomeStatus, boolean crossHMC) {
		// The facility ID has no field of its own and is kept only inside this identifier, so
		// getID is the only way to reach it.
		this.id = new NIServiceableEventID(sfID, problemNum);
		this.problemNum = problemNum;
		this.refCode = refCode;
		this.seText = seText;
		// The status, type and call home codes are stored exactly as given, with no range check,
		// so a value outside the codes in the class comment is kept as is.
		this.status = status;
		this.type = type;
		this.callHomeStatus = callHomeStatus;
		this.crossHMC = crossHMC;
	}

	/**
	 * Returns the identifier built in the constructor, typed as the general resource ID.
	 */
	public NIResourceID getID() {
		return id;
	}

	public String getProblemNum() {
		return problemNum;
	}

	public String getRefCode() {
		return refCode;
	}

	public String getSeText() {
		return seText;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public int getCallHomeStatus() {
		return callHomeStatus;
	}

	public boolean isCrossHMC() {
		return crossHMC;
	}
}
