/*
 * Every proxy from issueIou shares this escrow's three fields, which are written once under its
 * lock. The first deposit or breach sets settled to true, and it never goes back to false;
 * notifyAll then wakes every thread waiting in redeem. In call, a proxy method takes one of three
 * paths: the NIIou method returns the raw deposit, Object methods answer at once without waiting,
 * and result-interface methods wait and are then forwarded by reflection.
 */
package com.ibm.storage.ess.ni.iou;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Holds the results of a request that are still to come. The caller gets an IOU at once
 * ({@link #issueIou()}); whoever gets the results deposits them ({@link #deposit(Object)}), or
 * records why there are none ({@link #breach(Exception)}), and that wakes every holder of an IOU.
 * <p>
 * An IOU is a dynamic proxy implementing the result interface and {@link NIIou}. A call of a
 * result-interface method waits for the deposit and is made on what was deposited, or on its
 * first element when an array was deposited.
 */
public class NIEscrow
{
	private final Class resultInterface;
	private boolean settled = false;
	private Object value;
	private Exception failure;

	NIEscrow(Class resultInterface)
	{
		this.resultInterface = resultInterface;
	}

	public Object issueIou()
	{
		return Proxy.newProxyInstance(NIEscrow.class.getClassLoader(), new Class[] { resultInterface, NIIou.class },
				new InvocationHandler()
				{
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						return call(proxy, method, args);
					}
				});
	}

	/**
	 * Settles the escrow with the results; a later deposit or breach is ignored.
	 */
	public synchronized void deposit(Object results)
	{
		if (!settled)
		{
			value = results;
			settled = true;
			notifyAll();
		}
	}

	/**
	 * Settles the escrow without results: redeeming an IOU throws e.
	 */
	public synchronized void breach(Exception e)
	{
		if (!settled)
		{
			failure = e;
			settled = true;
			notifyAll();
		}
	}

	private synchronized Object redeem() throws Exception
	{
		// The loop guards against spurious wake-ups, and wait releases the monitor so that deposit
		// or breach can enter and settle the escrow.
		while (!settled)
		{
			wait();
		}
		if (failure != null)
		{
			throw failure;
		}
		return value;
	}

	private Object call(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == NIIou.class)
		{
			return redeem();
		}
		if (method.getDeclaringClass() == Object.class)
		{
			if (method.getName().equals("equals"))
			{
				return Boolean.valueOf(proxy == args[0]);
			}
			if (method.getName().equals("hashCode"))
			{
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return "IOU of " + resultInterface.getName();
		}
		Object target = redeem();
		if (target != null && target.getClass().isArray())
		{
			// For example, a deposit of a two-element array sends every call to element 0. An
			// empty array gives a null target, and reflective invoke of an instance method on null
			// then throws NullPointerException.
			target = (Array.getLength(target) > 0) ? Array.get(target, 0) : null;
		}
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping lets the caller see the exception the result object threw itself, not the
			// reflection wrapper around it.
			throw e.getCause();
		}
	}
}
