/*
 * Supplies, for a local authentication policy, the current value behind each of its setters, and
 * finds the local administrator names held by ESS authentication policies in the security database
 * that have no user account there. Both methods only read the policy objects and change nothing.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agent of the local authentication policy: its changes are the password and login rules.
 */
public class NILocalAuthenticationPolicyAgent extends NIAuthenticationPolicyAgent {

	/**
	 * Maps a setter name to what the matching getter returns now, boxed; for example
	 * "setPasswordHistory" gives the policy's history count, and any name without a case gives the
	 * policy ID instead.
	 */
	protected Object valueOf(NIAuthenticationPolicy pol, String setMethod) {
		NILocalAuthenticationPolicy p = (NILocalAuthenticationPolicy) pol;
		switch (setMethod) {
		case "setDaysToExpire":
			return Integer.valueOf(p.getDaysToExpire());
		case "setMaxFailedLogins":
			return Integer.valueOf(p.getMaxFailedLogins());
		case "setPasswordMinAge":
			return Integer.valueOf(p.getPasswordMinAge());
		case "setPasswordMinLength":
			return Integer.valueOf(p.getPasswordMinLength());
		case "setPasswordHistory":
			return Integer.valueOf(p.getPasswordHistory());
		default:
			return pol.getID();
		}
	}

	/**
	 * The local administrators named by remote policies whose local account no longer exists,
	 * each mapped to "" (the remote policy's local administrator is then cleared).
	 */
	public Map getLocalUserNameNeedToBeUpdated() {
		Map names = new HashMap();
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		List policies = helper.getPolicys();
		// A null policy list gives an empty map; a name held by several policies ends up as one
		// key, and blank names are skipped before the account lookup.
		for (int i = 0; policies != null && i < policies.size(); i++) {
			if (policies.get(i) instanceof NIEssAuthenticationPolicy) {
				String admin = ((NIEssAuthenticationPolicy) policies.get(i)).getLocalAdminUseName();
				if (admin != null && admin.trim().length() > 0 && helper.getUserAccount(admin) == null) {
					names.put(admin, "");
				}
			}
		}
		return names;
	}
}
