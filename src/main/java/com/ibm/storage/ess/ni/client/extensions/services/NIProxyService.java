/*
 * Each call looks up a public method on the methods object's class by name and parameter types and
 * runs it there; a missing method sends the call unchanged to the wrapped handler.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Answers a proxy's call on the client when the methods object has a method of the same name and
 * parameter types, and passes every other call to the handler.
 */
public class NIProxyService implements InvocationHandler
{
	private final InvocationHandler handler;

	private final Object methods;

	public NIProxyService(InvocationHandler handler, Object methods)
	{
		this.handler = handler;
		this.methods = methods;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Method local;
		try
		{
			local = methods.getClass().getMethod(method.getName(), method.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
			return handler.invoke(proxy, method, args);
		}
		// getMethod also finds Object's public methods, such as toString, so those still go to the
		// handler.
		if (local.getDeclaringClass() == Object.class)
			return handler.invoke(proxy, method, args);
		try
		{
			return local.invoke(methods, args);
		}
		catch (InvocationTargetException e)
		{
			// Rethrows the method's own exception, not the reflective wrapper.
			throw e.getCause();
		}
	}
}
