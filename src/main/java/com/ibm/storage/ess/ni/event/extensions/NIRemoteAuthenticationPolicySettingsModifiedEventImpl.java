/*
 * Keeps the name of the policy whose settings changed; the event date is read from the clock when
 * the object is built, and the name is stored as passed, null included.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * Settings of a remote authentication policy were modified.
 */
public class NIRemoteAuthenticationPolicySettingsModifiedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;

	public NIRemoteAuthenticationPolicySettingsModifiedEventImpl(String policyName) {
		super(new Date());
		this.policyName = policyName;
	}
}
