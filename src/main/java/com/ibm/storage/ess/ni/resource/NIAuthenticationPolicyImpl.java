/*
 * Common state of all authentication policies: an ID, an active flag, and two helpers that are
 * kept only in memory. Subclasses supply createPolicyAgent, which getPolicyAgent calls the first
 * time no agent has been attached. setID records itself through addChangedMethod before storing
 * the new ID. compareTo orders policies by their IDs.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.agent.hmc.NIAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;

/**
 * Base of the authentication policies. The authenticator that checks credentials under the policy
 * and the agent that applies its changes live on the console only: they are attached there and
 * are not sent with the policy. Policies sort by ID (their name).
 */
public abstract class NIAuthenticationPolicyImpl extends NIResourceImpl implements NIAuthenticationPolicy, Comparable {

	private static final long serialVersionUID = 1L;

	private NIAuthenticationPolicyID id;
	private boolean active;
	/**
	 * Transient, so neither helper is serialized. After deserialization both are null until they
	 * are attached again or created on demand.
	 */
	private transient NIClientAuthenticator authenticator;
	private transient NIAuthenticationPolicyAgent policyAgent;

	protected NIAuthenticationPolicyImpl(NIAuthenticationPolicyID id, boolean active) {
		this.id = id;
		this.active = active;
	}

	public NIResourceID getID() {
		return id;
	}

	public void setID(NIAuthenticationPolicyID id) {
		addChangedMethod("setID");
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The authenticator that checks credentials under this policy.
	 */
	public NIClientAuthenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(NIClientAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * The agent attached on the console, else a new one of the policy's kind.
	 */
	public NIAuthenticationPolicyAgent getPolicyAgent() {
		// The agent is created on first use and kept, so later calls return the same agent.
		if (policyAgent == null) {
			policyAgent = createPolicyAgent();
		}
		return policyAgent;
	}

	/**
	 * A new agent that applies the changes of a policy of this kind.
	 */
	protected abstract NIAuthenticationPolicyAgent createPolicyAgent();

	public void setPolicyAgent(NIAuthenticationPolicyAgent policyAgent) {
		this.policyAgent = policyAgent;
	}

	public int compareTo(Object o) {
		// Throws ClassCastException when o is not an NIAuthenticationPolicy.
		return getID().compareTo(((NIAuthenticationPolicy) o).getID());
	}
}
