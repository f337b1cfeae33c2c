/*
 * Checks that the processor monitor cancels a command whose service call hangs past its timeout,
 * answers it with a timeout error and keeps serving the queue. The fast CCW timeout of 300 ms is
 * registered for one client token. A proxy service blocks in connect until a latch is released.
 * Both commands are queued behind one another, and their replies are collected through the
 * response interface in the order they are sent. Cleanup releases the latch, stops the processors
 * and removes the timeout entry.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NICommandTimeoutOracle;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class NICommandProcessorMonitorTest
{
	@Test(timeout = 30000)
	public void cancelsAHungCommandWithATimeoutAndKeepsServingTheQueue() throws Exception
	{
		// a command's timeout comes from the timeout oracle: 300 ms for this client's fast CCW calls
		NIClientConnectionToken token = new NIClientConnectionToken(2501);
		// Keyed by the token's string form, the same token both commands carry as their argument.
		NICommandTimeoutOracle.setFastCCWTimeout(token.toString(), 300);
		final CountDownLatch release = new CountDownLatch(1);
		// Proxy over NIInternalFCCWService: connect blocks on the latch, while every other method,
		// close included, returns null at once.
		final Object service = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { NIInternalFCCWService.class }, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					if (method.getName().equals("connect"))
					{
						release.await();
					}
					return null;
				}
			});
		// Synchronized because processor threads add replies while the test thread reads the size.
		final List<NICommand> replies = Collections.synchronizedList(new ArrayList<NICommand>());
		// Queue of 16 with a reduction of a quarter, far larger than the two commands queued here,
		// so none is dropped.
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(1, 16, .25);
		NICommandProcessorMonitor monitor = new NICommandProcessorMonitor(scheduler, new NIServicesInterface()
		{
			public Object getServiceInterface(Class serviceClass)
			{
				return service;
			}
		}, new NIResponseInterface()
		{
			public boolean send(NICommand reply)
			{
				return replies.add(reply);
			}
		});
		NICommand hung = new NICommand(NIInternalFCCWService.class.getMethod("connect", NIClientConnectionToken.class),
			new Object[] { token });
		NICommand next = new NICommand(NIInternalFCCWService.class.getMethod("close", NIClientConnectionToken.class),
			new Object[] { token });
		// Processors start before scheduling, so the hung command is taken at once.
		monitor.startProcessors();
		try
		{
			// the only processor hangs in the first; the second waits behind it
			scheduler.schedule(hung);
			scheduler.schedule(next);
			// Polls for up to 20 s; the replies are expected after about 300 ms, once the timeout
			// fires.
			long end = System.currentTimeMillis() + 20000;
			while (replies.size() < 2 && System.currentTimeMillis() < end)
			{
				Thread.sleep(50);
			}
			assertEquals(2, replies.size());
			// The hung command is answered first, by the monitor's timeout, while its call is
			// still blocked.
			assertSame(hung, replies.get(0));
			try
			{
				hung.checkException();
				fail("the hung command was not timed out");
			}
			catch (NITimeoutServerException e)
			{
				// expected
			}
			// run by the processor that replaced the hung one
			assertSame(next, replies.get(1));
			// close returned normally, so its reply carries no exception.
			next.checkException();
		}
		finally
		{
			// Released before stopping, so the blocked connect call can return and its thread end.
			release.countDown();
			monitor.stopProcessors();
			// Removed so the 300 ms timeout does not stay registered for other tests in this JVM.
			NICommandTimeoutOracle.removeFastCCWTimeout(token.toString());
		}
	}
}
