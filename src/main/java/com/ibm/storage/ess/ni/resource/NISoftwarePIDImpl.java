/*
 * Holds one software PID record, given entirely at construction: type, PID number, two VRMF
 * strings, an MTMS string and installation and expiration dates. compareTo is an equality test,
 * not an ordering. It returns 0 when every field except the ID matches and -1 otherwise. equals
 * relies on it, and hashCode combines the same fields, reducing each date to the year, month and
 * day that compareTwoDate checks.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISoftwarePID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Calendar;

public class NISoftwarePIDImpl extends NIResourceImpl implements
		NISoftwarePID {
	private static final long serialVersionUID = 1L;
	private String pidType;
	private String pidNum;
	private String minBundleVrmf;
	private String pidVrmf;
	private String sfMtms;
	private Calendar installationDate;
	private Calendar expirationDate;
	private NIResourceID id;
	
	/**
	 * Stores the Calendar references as passed, so later changes to those calendars show through
	 * the getters and change the results of equals and hashCode.
	 */
	public NISoftwarePIDImpl(NIResourceID id, String pidType, String pidNum,
			String minBundleVrmf, String pidVrmf, String sfMtms,
			Calendar installationDate, Calendar expirationDate) {
		this.id = id;
		this.pidType = pidType;
		this.pidNum = pidNum;
		this.minBundleVrmf = minBundleVrmf;
		this.pidVrmf = pidVrmf;
		this.sfMtms = sfMtms;
		this.installationDate = installationDate;
		this.expirationDate = expirationDate;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getType() {
		return pidType;
	}

	public String getPIDNumber() {
		return pidNum;
	}

	public String getMinBundleVrmf() {
		return minBundleVrmf;
	}

	public String getPIDVrmf() {
		return pidVrmf;
	}

	public String getSFMtms() {
		return sfMtms;
	}

	public Calendar getInstallationDate() {
		return installationDate;
	}

	public Calendar getExpirationDate() {
		return expirationDate;
	}
	
	public String toString() {
		// Create a trace entry buffer.
		StringBuffer traceBuffer = new StringBuffer();
		traceBuffer.append("NISoftwarePID[ ");
		traceBuffer.append("id = ").append(id).append(", ");
		traceBuffer.append("type = ").append(pidType).append(", ");
		traceBuffer.append("pidNumber = ").append(pidNum).append(", ");
		traceBuffer.append("minBundleVrmf = ").append(minBundleVrmf).append(", ");
		traceBuffer.append("pidVrmf = ").append(pidVrmf).append(", ");
		traceBuffer.append("sfMTMS = ").append(sfMtms).append(", ");
		traceBuffer.append("installationDate = ").append(installationDate).append(", ");
		traceBuffer.append("expirationDate = ").append(expirationDate).append("]");

		return traceBuffer.toString();
	}
	/**
	 * Any argument that is not an NISoftwarePID, null included, gives -1. The ID is never
	 * compared, so records for different resources with equal fields count as equal.
	 */
	public int compareTo(Object obj) {
		int ret = 0;
		
		if(obj instanceof NISoftwarePID) {
			NISoftwarePID inputPID = (NISoftwarePID) obj;
			// Each string test fails only when at least one side is non-null and the two are not
			// equal: both null passes, one null fails.
			if((getType() != null || inputPID.getType() != null) && (getType() == null || !getType().equals(inputPID.getType())))
				return -1;
			else if((getPIDNumber() != null || inputPID.getPIDNumber() != null) && (getPIDNumber() == null || !getPIDNumber().equals(inputPID.getPIDNumber())))
				return -1;
			else if((getPIDVrmf() != null || inputPID.getPIDVrmf() != null) && (getPIDVrmf() == null || !getPIDVrmf().equals(inputPID.getPIDVrmf())))
				return -1;
			else if(!compareTwoDate(getInstallationDate(), inputPID.getInstallationDate()))
				return -1;
			else if(!compareTwoDate(getExpirationDate(), inputPID.getExpirationDate()))
				return -1;
			else if((getMinBundleVrmf() != null || inputPID.getMinBundleVrmf() != null) && (getMinBundleVrmf() == null || !getMinBundleVrmf().equals(inputPID.getMinBundleVrmf())))
				return -1;
			else if((getSFMtms() != null || inputPID.getSFMtms() != null) && (getSFMtms() == null || !getSFMtms().equals(inputPID.getSFMtms())))
				return -1;
		} else
			ret = -1;

		return ret;
	} 
	/**
	 * Dates match when both are null, or when both share year, month and day of month; the time of
	 * day is ignored, so 9:00 and 23:00 on one day match.
	 */
	private boolean compareTwoDate(Calendar date1, Calendar date2) {
		if(date1 == null && date2 == null)
			return true;
		else if(date1 != null && date2 != null && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH))
			return true;
		else return false;
		
	}

	public boolean equals(Object obj) {
		return compareTo(obj) == 0 ? true : false;
	}
	
	public int hashCode() {
		int code = 0;
		// Starts from the class hash and adds the hash of each non-null field; the fields are the
		// same ones compareTo checks, with the ID left out.
		code = getClass().hashCode();
		if(getType() != null)
			code += getType().hashCode();
		if(getMinBundleVrmf() != null)
			code += getMinBundleVrmf().hashCode();
		if(getPIDNumber() != null)
			code += getPIDNumber().hashCode();
		if(getPIDVrmf()!= null)
			code += getPIDVrmf().hashCode();
		if(getInstallationDate() != null)
			code += dateHash(getInstallationDate());
		if(getExpirationDate() != null)
			code += dateHash(getExpirationDate());
		if(getSFMtms() != null)
			code += getSFMtms().hashCode();
		return code;
	}

	/**
	 * Hashes only the fields that compareTwoDate compares.
	 */
	private int dateHash(Calendar date) {
		// Packs year, month and day into one number, so calendars on the same day at different
		// times hash alike, matching compareTwoDate.
		return (date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH)) * 31 + date.get(Calendar.DAY_OF_MONTH);
	}
	
}
