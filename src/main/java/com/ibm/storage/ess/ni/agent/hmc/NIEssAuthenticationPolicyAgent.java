/*
 * Maps a policy setter's name to the current value of the matching property on an ESS
 * authentication policy. Any setter name it does not list falls back to the policy's ID.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;

/**
 * The agent of a remote (ESS) authentication policy: its changes are the local administrator
 * settings and the user name, user group and scope mappings.
 */
public class NIEssAuthenticationPolicyAgent extends NIAuthenticationPolicyAgent {

	protected Object valueOf(NIAuthenticationPolicy pol, String setMethod) {
		// The cast throws ClassCastException for any policy that is not an
		// NIEssAuthenticationPolicy.
		NIEssAuthenticationPolicy p = (NIEssAuthenticationPolicy) pol;
		switch (setMethod) {
		case "setLocalAdminEnable":
			// The primitive flag is boxed so that every branch returns an Object.
			return Boolean.valueOf(p.isLocalAdminEnabled());
		case "setLocalAdminUseName":
			return p.getLocalAdminUseName();
		case "setUserNameMappings":
			return p.getUserNameMappings();
		case "setUserGroupMappings":
			return p.getUserGroupMappings();
		case "setUserNameScopeMappings":
			return p.getUserNameScopeMappings();
		case "setUserGroupScopeMappings":
			return p.getUserGroupScopeMappings();
		// Unknown or misspelled names do not fail here; they return the ID.
		default:
			return pol.getID();
		}
	}
}
