/*
 * Records the creation of a remote authentication policy, holding the policy object and a creation
 * time that is passed to the parent constructor.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A remote authentication policy was created.
 */
public class NIRemoteAuthenticationPolicyCreatedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private NIAuthenticationPolicy policy;

	/**
	 * The policy is kept as passed, so later changes to that object are seen through this event.
	 */
	public NIRemoteAuthenticationPolicyCreatedEventImpl(NIAuthenticationPolicy policy) {
		super(new Date());
		this.policy = policy;
	}
}
