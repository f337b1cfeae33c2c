/*
 * Common base of the local and remote policy types. Besides the inherited ID, it reports whether
 * this policy is the active one and lets a caller assign a new ID.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

/**
 * How the console authenticates its users: a local policy (accounts kept on the console) or a
 * remote one (an external authentication service). One policy is active at a time.
 */
public interface NIAuthenticationPolicy extends NIResource {

	public boolean isActive();

	/**
	 * Renames the policy.
	 */
	public void setID(NIAuthenticationPolicyID id);
}
