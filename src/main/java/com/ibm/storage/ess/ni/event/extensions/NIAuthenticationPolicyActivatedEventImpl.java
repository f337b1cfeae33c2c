/*
 * Records the newly active authentication policy and the one it replaced, stamped with the time of
 * building; with no override of getListenerTypes, only NIEventListener receives it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * An authentication policy became the active one, replacing the old one.
 */
public class NIAuthenticationPolicyActivatedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private NIAuthenticationPolicy newPolicy;
	private NIAuthenticationPolicy oldPolicy;

	/**
	 * Takes the new policy first and the old one second, the reverse of the old-then-new order the
	 * renamed event uses.
	 */
	public NIAuthenticationPolicyActivatedEventImpl(NIAuthenticationPolicy newPolicy,
			NIAuthenticationPolicy oldPolicy) {
		super(new Date());
		this.newPolicy = newPolicy;
		this.oldPolicy = oldPolicy;
	}
}
