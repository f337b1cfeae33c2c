/*
 * Reports the password settings of a local authentication policy as one event, holding the policy
 * name and the five current values. All fields are set once by the constructor. The date comes
 * from the parent constructor, not from an assignment here.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * The password settings of a local authentication policy were modified; carries all five current values.
 */
public class NILocalAuthenticationPolicyPasswdSettingModifiedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;
	private int daysToExpire;
	private int maxFailedLogins;
	private int passwordMinAge;
	private int passwordMinLength;
	private int passwordHistory;

	public NILocalAuthenticationPolicyPasswdSettingModifiedEventImpl(String policyName, int daysToExpire, int maxFailedLogins,
			int passwordMinAge, int passwordMinLength, int passwordHistory) {
		// The current time is handed to the parent constructor, so it is set before any setting is
		// stored.
		super(new Date());
		this.policyName = policyName;
		// The values are stored as given, with no range or consistency check; zero or negative
		// numbers pass through unchanged.
		this.daysToExpire = daysToExpire;
		this.maxFailedLogins = maxFailedLogins;
		this.passwordMinAge = passwordMinAge;
		this.passwordMinLength = passwordMinLength;
		this.passwordHistory = passwordHistory;
	}
}
