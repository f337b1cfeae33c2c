/*
 * Implemented per method and stored as a value in NIDirectedInvocationHandler's single table,
 * which sends one NICommand to the address returned.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * Says to which single storage server a call goes, from its arguments.
 */
public interface NIDirectedNodeMethod
{
	public NIMessageRouterAddress getDirectedDestination(Object[] args) throws NIParameterInvalidServerException;
}
