/*
 * Records the deletion of a remote authentication policy by name only, with the time taken when it
 * is constructed.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A remote authentication policy was deleted.
 */
public class NIRemoteAuthenticationPolicyDeletedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;

	public NIRemoteAuthenticationPolicyDeletedEventImpl(String policyName) {
		super(new Date());
		this.policyName = policyName;
	}
}
