/*
 * Keeps the policy name, the user name and the result text, stamped with the time of building;
 * like the other policy events it keeps the base list [NIEventListener].
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * An authentication policy was tested with a user's credentials; the result is "success" or the failure code.
 */
public class NIAuthenticationPolicyTestedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;
	private String userName;
	private String result;

	public NIAuthenticationPolicyTestedEventImpl(String policyName, String userName,
			String result) {
		super(new Date());
		this.policyName = policyName;
		this.userName = userName;
		this.result = result;
	}
}
