/*
 * Replays a client's recorded policy changes onto the stored policy and then checks admin
 * credentials against the result. applySecurityActions looks up the stored policy, builds one
 * action per recorded setter through the subclass's valueOf, and invokes each by reflection. It
 * sets updatedPolicy, which getUpdatedPolicy and authenticateAdminAccount both read, so those two
 * calls only see a result after a successful apply. The agent instance keeps the last policy and
 * result between calls.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * Applies on the HMC the changes a client made to an authentication policy. The changes are the
 * setters the client called on its copy (the policy records their names); each becomes a user
 * security action carrying the value the client set, and the actions are replayed on the HMC's
 * stored copy of the policy, which becomes the updated policy to store.
 */
public abstract class NIAuthenticationPolicyAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIAuthenticationPolicyAgent.class);

	/** The policy holds no change to apply. */
	private static final int NO_CHANGE = -1099688403;

	/** A recorded change could not be applied to the stored policy. */
	private static final int APPLY_FAILED = -1099688404;

	/** The policy as the client sent it, whose recorded changes are the actions. */
	protected NIAuthenticationPolicyImpl policy;

	/**
	 * Set only when applySecurityActions returns 0. Otherwise it keeps its earlier value, which is
	 * null before any successful apply.
	 */
	private NIAuthenticationPolicyImpl updatedPolicy;

	/**
	 * Takes the policy whose recorded changes this agent reports and applies.
	 */
	public void initiate(NIAuthenticationPolicyImpl policy) {
		this.policy = policy;
	}

	/**
	 * @return one action per change recorded on the policy, in the order the client made them
	 */
	public Vector getUserSecurityActions(NIAuthenticationPolicy pol) {
		Vector actions = new Vector();
		// The setter names are used as recorded, so a setter called twice yields two actions, and
		// the later one is applied last.
		List names = ((NIAuthenticationPolicyImpl) pol).getSetMethods();
		for (int i = 0; names != null && i < names.size(); i++) {
			String name = (String) names.get(i);
			actions.add(new NIUserSecurityAction(name, new Object[] { valueOf(pol, name) }));
		}
		return actions;
	}

	/**
	 * The value a recorded setter was given, read from the policy.
	 */
	protected abstract Object valueOf(NIAuthenticationPolicy pol, String setMethod);

	/**
	 * Replays the recorded changes on the stored policy of the same ID; a policy not stored yet
	 * is taken as it is.
	 *
	 * @return 0, NO_CHANGE when nothing was changed, or the code of the failure
	 */
	public int applySecurityActions(NIAuthenticationPolicy pol) throws NIServerException {
		// The passed policy becomes the agent's policy before the lookup, even when the method
		// later fails.
		initiate((NIAuthenticationPolicyImpl) pol);
		List stored = NISecurityDatabaseManager.getDatabaseHelper().getPolicys(
				new NIAuthenticationPolicyID[] { (NIAuthenticationPolicyID) pol.getID() }, true);
		NIAuthenticationPolicyImpl target = (stored == null || stored.isEmpty()) ? null : (NIAuthenticationPolicyImpl) stored.get(0);
		// With no stored policy, the client's copy is taken unchanged, with its recorded setter
		// list left in place, and no action is replayed.
		if (target == null) {
			updatedPolicy = policy;
			updatedPolicy.setPolicyAgent(this);
			return 0;
		}
		Vector actions = getUserSecurityActions(pol);
		// The empty check runs only for a stored policy, so a new policy with no recorded changes
		// still returns 0.
		if (actions.isEmpty()) {
			return NO_CHANGE;
		}
		for (int i = 0; i < actions.size(); i++) {
			NIUserSecurityAction action = (NIUserSecurityAction) actions.get(i);
			try {
				// Each action calls the setter of that name with its single value. The first
				// failure returns APPLY_FAILED, leaving the earlier changes on the stored copy and
				// updatedPolicy unchanged.
				setter(target.getClass(), action.getMethodNameCalled()).invoke(target, action.getParameters());
			} catch (Exception e) {
				logger.error("Cannot apply " + action.getMethodNameCalled() + " to policy " + pol.getID());
				logger.throwable(e);
				return APPLY_FAILED;
			}
		}
		// The stored copy's recorded setters are cleared after the replay, so it goes on to be
		// stored without a change list of its own.
		target.clearSetMethods();
		target.setPolicyAgent(this);
		updatedPolicy = target;
		return 0;
	}

	private static Method setter(Class cls, String name) throws NoSuchMethodException {
		Method[] methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++) {
			// The first public one-argument method with the name is chosen, so a setter overloaded
			// with a second one-argument form may resolve to either.
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 1) {
				return methods[i];
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * @return the policy with the changes applied, to be stored
	 */
	public NIAuthenticationPolicy getUpdatedPolicy() {
		return updatedPolicy;
	}

	/**
	 * Tests the administrator's credentials under the updated policy.
	 *
	 * @throws NIUnauthorizedServerException with the authenticator's code when they are refused
	 */
	public void authenticateAdminAccount(NIAuthenticationInfo authInfo) throws NIServerException {
		// A missing result from applySecurityActions, missing credentials or a policy without an
		// authenticator all fail with code 14 before any check is made.
		NIClientAuthenticator authenticator = (updatedPolicy == null) ? null : updatedPolicy.getAuthenticator();
		if (authInfo == null || authenticator == null) {
			throw new NIUnauthorizedServerException(14, "No credentials or no authenticator to test them");
		}
		// Any other code is passed on as the exception's code, so callers see the authenticator's
		// own reason.
		int rc = authenticator.isAuthenticated(authInfo);
		// 7 is a successful authentication
		if (rc != 7) {
			throw new NIUnauthorizedServerException(rc, "Administrator credentials refused under policy " + updatedPolicy.getID());
		}
	}
}
