/*
 * Records one policy method call, as its name and arguments, so the call can be serialized and
 * replayed on another copy of the policy.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * One change a client made to an authentication policy: the name of the policy method it called
 * and the arguments it passed. The HMC replays the actions on its own copy of the policy, and
 * writes an audit log entry for each.
 */
public class NIUserSecurityAction implements Serializable
{
	/**
	 * Fixed at 1, so the record reads back on the side that replays it.
	 */
	private static final long serialVersionUID = 1L;

	private final String methodNameCalled;
	private final Object[] parameters;

	public NIUserSecurityAction(String methodNameCalled, Object[] parameters)
	{
		this.methodNameCalled = methodNameCalled;
		// Stores the caller's array itself; the getter returns that same array.
		this.parameters = parameters;
	}

	public String getMethodNameCalled()
	{
		return methodNameCalled;
	}

	public Object[] getParameters()
	{
		return parameters;
	}
}
