/*
 * Holds a policy name, its old and new state and a reason, all states and the reason as plain
 * ints, stamped with the time of building; only NIEventListener receives it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * The state of an authentication policy changed, for the given reason.
 */
public class NIAuthenticationPolicyStateChangedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;
	private int oldState;
	private int newState;
	private int reason;

	public NIAuthenticationPolicyStateChangedEventImpl(String policyName, int oldState,
			int newState, int reason) {
		super(new Date());
		this.policyName = policyName;
		this.oldState = oldState;
		this.newState = newState;
		this.reason = reason;
	}
}
