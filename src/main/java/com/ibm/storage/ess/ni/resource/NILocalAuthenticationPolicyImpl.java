/*
 * Holds the local password and login rules of an authentication policy: expiry days, allowed
 * failed logins, minimum password age and length, and history depth. Each rule setter records its
 * own name before assigning, so a modify command built from getSetMethods sends only the rules the
 * client touched. The ID and active flag go to NIAuthenticationPolicyImpl.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.agent.hmc.NIAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.agent.hmc.NILocalAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

/**
 * NILocalAuthenticationPolicyImpl is the implementation of NILocalAuthenticationPolicy.
 */
public class NILocalAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NILocalAuthenticationPolicy {

	private static final long serialVersionUID = 1L;

	private int daysToExpire;
	private int maxFailedLogins;
	private int passwordMinAge;
	private int passwordMinLength;
	private int passwordHistory;
	private boolean queryingAuthInfo;

	public NILocalAuthenticationPolicyImpl(NIAuthenticationPolicyID id, boolean active, int daysToExpire,
			int maxFailedLogins, int passwordMinAge, int passwordMinLength, int passwordHistory) {
		super(id, active);
		this.daysToExpire = daysToExpire;
		this.maxFailedLogins = maxFailedLogins;
		this.passwordMinAge = passwordMinAge;
		this.passwordMinLength = passwordMinLength;
		this.passwordHistory = passwordHistory;
	}

	protected NIAuthenticationPolicyAgent createPolicyAgent() {
		// Each call builds a fresh NILocalAuthenticationPolicyAgent; nothing is cached here.
		return new NILocalAuthenticationPolicyAgent();
	}

	public int getDaysToExpire() {
		return daysToExpire;
	}

	public void setDaysToExpire(int daysToExpire) {
		// Like every rule setter here, records its own name and then stores the value without a
		// range check, so zero or negative values pass through unchanged.
		addChangedMethod("setDaysToExpire");
		this.daysToExpire = daysToExpire;
	}

	public int getMaxFailedLogins() {
		return maxFailedLogins;
	}

	public void setMaxFailedLogins(int maxFailedLogins) {
		addChangedMethod("setMaxFailedLogins");
		this.maxFailedLogins = maxFailedLogins;
	}

	public int getPasswordMinAge() {
		return passwordMinAge;
	}

	public void setPasswordMinAge(int passwordMinAge) {
		addChangedMethod("setPasswordMinAge");
		this.passwordMinAge = passwordMinAge;
	}

	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(int passwordMinLength) {
		addChangedMethod("setPasswordMinLength");
		this.passwordMinLength = passwordMinLength;
	}

	public int getPasswordHistory() {
		return passwordHistory;
	}

	public void setPasswordHistory(int passwordHistory) {
		addChangedMethod("setPasswordHistory");
		this.passwordHistory = passwordHistory;
	}

	public void setQueryingAuthInfo(boolean queryingAuthInfo) {
		// Unlike the rule setters it records nothing, so this flag never shows in getSetMethods.
		this.queryingAuthInfo = queryingAuthInfo;
	}
}
