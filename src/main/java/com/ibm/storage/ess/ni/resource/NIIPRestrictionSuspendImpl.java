/*
 * Holds the IP-restriction suspend settings of one HMC: its number, a suspend duration in hours,
 * an allow-suspend value and whether a suspension is in effect. setAllowSuspend and
 * setSuspendHours record their method names through the inherited addChangedMethod. setSuspended
 * assigns directly, and hmcNum is fixed at construction.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIIPRestrictionSuspendImpl is the implementation of NIIPRestrictionSuspend
 */
public class NIIPRestrictionSuspendImpl extends NIResourceImpl implements
		NIIPRestrictionSuspend {

	private static final long serialVersionUID = 1L;
	private int hmcNum;
	private int hours;
	private int allowSuspend;
	private boolean isSuspended;

	public NIIPRestrictionSuspendImpl(int hmcNum, int hours, int allowSuspend, boolean isSuspended) {
		super();
		this.hmcNum = hmcNum;
		this.hours = hours;
		this.allowSuspend = allowSuspend;
		this.isSuspended = isSuspended;
	}



	@Override
	public NIResourceID getID() {
		return null;
	}

	@Override
	public int getHMCNum() {
		return this.hmcNum;
	}

	@Override
	public int getSuspendHours() {
		return this.hours;
	}

	@Override
	public int getAllowSuspend() {
		return this.allowSuspend;
	}

	@Override
	public boolean isSuspended() {
		return this.isSuspended;
	}

	@Override
	public void setAllowSuspend(int allowsuspend) {
		addChangedMethod("setAllowSuspend");
		this.allowSuspend = allowsuspend;
	}

	@Override
	public void setSuspendHours(int suspendhours) {
		addChangedMethod("setSuspendHours");
		this.hours = suspendhours;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.allowSuspend;
		result = prime * result + this.hmcNum;
		result = prime * result + this.hours;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (this.isSuspended ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NIIPRestrictionSuspendImpl other = (NIIPRestrictionSuspendImpl) obj;
		// Compares the same four fields that hashCode combines, so equal objects always get equal
		// hashes.
		if (this.allowSuspend != other.allowSuspend)
			return false;
		if (this.hmcNum != other.hmcNum)
			return false;
		if (this.hours != other.hours)
			return false;
		if (this.isSuspended != other.isSuspended)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "NIIPRestrictionSuspendImpl [hmcNum=" + hmcNum + ", hours="
				+ hours + ", allowSuspend=" + allowSuspend + ", isSuspended="
				+ isSuspended + "]";
	}

	public void setSuspended(boolean isSuspended) {
		this.isSuspended = isSuspended;
	}
	
	
}
