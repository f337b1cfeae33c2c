/*
 * Tries each call through the HMC handler first and, only on NIUnsupportedException, replays the
 * same proxy, method and arguments through the configuration handler when the method can name a
 * resource.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.lang.reflect.Method;

/**
 * Invocation handler of the domain service of a storage unit whose servers answer some domain
 * calls themselves: a call goes to the HMC, and when the HMC does not support a call that names a
 * resource, it goes to both servers of that resource's ESS.
 */
public class NIDomainServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
	private final NIConfigInvocationHandler configHandler;

	public NIDomainServiceInvocationHandler(NIReliableCommunicationsClient rcc, NIConfigInvocationHandler configHandler)
	{
		super(rcc);
		this.configHandler = configHandler;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			return super.invoke(proxy, method, args);
		}
		catch (NIUnsupportedException e)
		{
			// The test reads declared parameter types, not argument values: a method taking an
			// NIResourceID, an NIResource or an array of either qualifies even if that argument is
			// null, while one taking only an int rethrows.
			Class[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++)
			{
				Class type = types[i].isArray() ? types[i].getComponentType() : types[i];
				if (NIResourceID.class.isAssignableFrom(type) || NIResource.class.isAssignableFrom(type))
					return configHandler.invoke(proxy, method, args);
			}
			throw e;
		}
	}
}
