/*
 * Records a change to the local administrator settings of a remote authentication policy. It holds
 * the policy name, whether the local administrator is enabled, and the name to use. All three are
 * set once, and the date goes to the parent constructor.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * The local administrator settings of a remote authentication policy changed; carries both current values.
 */
public class NIRemoteAuthenticationPolicyLocalAdminChangedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;
	private boolean localAdminEnabled;
	private String localAdminUseName;

	public NIRemoteAuthenticationPolicyLocalAdminChangedEventImpl(String policyName, boolean localAdminEnabled,
			String localAdminUseName) {
		// The current time is passed to the parent, so the date is fixed at construction.
		super(new Date());
		this.policyName = policyName;
		this.localAdminEnabled = localAdminEnabled;
		// Stored as given, with no check against the enabled flag; a name may be present while the
		// administrator is disabled.
		this.localAdminUseName = localAdminUseName;
	}
}
