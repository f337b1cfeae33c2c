/*
 * Carries one reflective method call to another process and back. The constructor records the
 * declaring interface, the method name, the exact parameter types, a copy of the arguments and a
 * timeout. On the receiving side, execute loads the interface by name, invokes the method on the
 * agent, waits out any promised result, stores the value or the exception, clears resource setters
 * and calls respond. The response flag is shared by execute and callback, so a command gets at
 * most one reply.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NICommandTimeoutOracle;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One call of a service method. A client builds it from the method and arguments of its service
 * proxy; it travels to the HMC server and on to the command agent named by its destination
 * address, which runs the method on the agent that serves the interface. The return value or the
 * exception is stored in the command, and the command goes back to its return address as the reply.
 */
public class NICommand implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = NILoggerFactory.getLogger(NICommand.class);

	/**
	 * Name of the service interface that declares the method; null for a command class that is
	 * not a service call.
	 */
	private String serviceName = null;

	/**
	 * Together with parameterTypes it picks the exact overload at the receiver. It is null for a
	 * command that is not a service call.
	 */
	private String methodName = null;

	/**
	 * Kept as Class objects, so the receiving process must be able to load every parameter type to
	 * read the command back.
	 */
	private Class[] parameterTypes = new Class[0];

	/**
	 * Never null, because the service-call constructor turns missing arguments into an empty
	 * array.
	 */
	private Object[] parameters = new Object[0];

	private NICommandID id = new NICommandID();

	/**
	 * Empty until the sender fills it; respond swaps its two addresses in place.
	 */
	private NICommandAddress address = new NICommandAddress();

	/**
	 * The command sent with this one to the other server of the pair, if any.
	 */
	private NICommandID peerID = null;

	/**
	 * False when the command must not be taken over by the peer server of its destination.
	 */
	private boolean failFast = true;

	/**
	 * Set by the system event agent on the event validation commands it sends to the servers.
	 */
	private boolean scsiFlag = false;

	/**
	 * Set on the performance sample queries sent to the HMC.
	 */
	private boolean performanceSampleQuery = false;

	/**
	 * Who the client is and what it may do, set by the server that took the command from the
	 * client.
	 */
	private NIAuthorizationInfo authorizationInfo = null;

	/**
	 * How long the sender waits for the reply, in milliseconds.
	 */
	private long timeout;

	/**
	 * Filled by execute with the redeemed return value. It stays null for a void method or a
	 * failed call.
	 */
	private Object responseData = null;

	/**
	 * Set by execute or by callback. The sender rethrows it through checkException.
	 */
	private Exception exception = null;

	/**
	 * True once the command has been sent back as a reply.
	 */
	private boolean response = false;

	/**
	 * Where the reply goes out, in the process that runs the command.
	 */
	private transient NIResponseInterface responseInterface = null;

	/**
	 * A call of the given service method.
	 * 
	 * @param method the method of the service interface
	 * @param args the arguments; the array is copied, so the caller may reuse it
	 */
	public NICommand(Method method, Object[] args)
	{
		serviceName = method.getDeclaringClass().getName();
		methodName = method.getName();
		// The exact types are needed because services overload method names; for example, the
		// trace service has three markStateSaveCopied methods that differ only in their last
		// parameters.
		parameterTypes = method.getParameterTypes();
		// A proxy passes null for a method without parameters, and the empty array keeps invoke
		// and clearResourceSetMethods working. The clone is shallow, so the argument objects
		// themselves are shared.
		parameters = (args == null) ? new Object[0] : args.clone();
		// Computed once from the caller's original arguments, which may still be null at this
		// point.
		timeout = NICommandTimeoutOracle.getTimeout(method, args);
	}

	/**
	 * A command class that is not a service call; its timeout is the one of its class.
	 */
	protected NICommand()
	{
		// Passes this, so the timeout follows the runtime subclass. This runs before the
		// subclass's own field initialisers.
		timeout = NICommandTimeoutOracle.getTimeout(this);
	}

	/**
	 * Runs the method on the agent of the service interface and sends the command back to its
	 * return address with the return value, or with the exception the method threw.
	 * 
	 * @param services the agents of this command agent
	 * @param response where the reply goes out
	 */
	public void execute(NIServicesInterface services, NIResponseInterface response)
	{
		// Stored first so that respond, and any later callback, use the same channel back.
		responseInterface = response;
		try
		{
			if (serviceName == null)
			{
				// Commands built with the protected constructor carry no call, so they are
				// answered with this exception instead of being run.
				throw new NIUnsupportedException("Command " + getClass().getName() + " is not supported here");
			}
			// Loaded by name in this process; a node without the interface ends in the
			// ClassNotFoundException branch below.
			Class service = Class.forName(serviceName);
			Object agent = services.getServiceInterface(service);
			Method method = service.getMethod(methodName, parameterTypes);
			// Method.invoke wraps the service's own exceptions in InvocationTargetException.
			// redeem may block until a promised result is ready.
			responseData = redeem(method.invoke(agent, parameters));
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			// Unwrapping lets the sender see the service's own exception. A thrown Error is not an
			// Exception, so it becomes an NIServerException with code 0 and the error's text.
			exception = (cause instanceof Exception) ? (Exception) cause : new NIServerException(0, String.valueOf(cause));
		}
		catch (ClassNotFoundException e)
		{
			// Reflection failures are reported as unsupported so the sender learns that this node
			// cannot serve the call.
			exception = new NIUnsupportedException("Service " + serviceName + " not supported on this node");
		}
		catch (NoSuchMethodException e)
		{
			exception = new NIUnsupportedException("Method " + serviceName + "." + methodName + " not supported on this node");
		}
		catch (Exception e)
		{
			// Anything else, such as an IllegalArgumentException from invoke or an
			// InterruptedException from redeem, is kept as it was thrown.
			exception = e;
		}
		if (exception != null)
		{
			logger.debug_general("Command " + id + " " + methodName + " ended with " + exception);
		}
		// Must come before respond, because once response is true clearResourceSetMethods returns
		// without clearing.
		clearResourceSetMethods();
		respond();
	}

	/**
	 * Waits for results that the agent only promised (an NIIou, alone or as the one element of an
	 * array), so that the reply carries the results themselves.
	 */
	private static Object redeem(Object data) throws InterruptedException
	{
		if (data instanceof NIIou)
		{
			return ((NIIou) data).redeem();
		}
		// Handles a one-element array whose element is a promise, for example a Foo[] holding one
		// NIIou. If the redeemed value is itself a Foo[], it replaces the array; otherwise a copy
		// of the array gets the value in slot 0.
		if (data instanceof Object[] && ((Object[]) data).length == 1 && ((Object[]) data)[0] instanceof NIIou)
		{
			Object redeemed = ((NIIou) ((Object[]) data)[0]).redeem();
			if (data.getClass().isInstance(redeemed))
			{
				return redeemed;
			}
			// Copied so the agent's array is left unchanged. A value the array type cannot hold
			// raises ArrayStoreException, which execute stores as the command's exception.
			Object[] one = ((Object[]) data).clone();
			one[0] = redeemed;
			return one;
		}
		return data;
	}

	/**
	 * Ends the command with the given exception (the command is cancelled, or cannot be run) and
	 * sends it back to its return address.
	 */
	public void callback(Exception e)
	{
		// May run before, during or after execute; whichever call reaches respond first sends the
		// reply.
		exception = e;
		respond();
	}

	/**
	 * Sends the command back once: the return address becomes the destination.
	 */
	private synchronized void respond()
	{
		// The flag is checked and set under this object's lock, so a concurrent execute and
		// callback send at most one reply.
		if (response)
		{
			logger.debug_general("Command " + id + " already answered, reply not sent again");
			return;
		}
		response = true;
		NIMessageRouterAddress destination = address.getDestinationAddress();
		// Swapping routes the reply: a command sent to A with return address B goes back to B with
		// return address A.
		address.setDestinationAddress(address.getReturnAddress());
		address.setReturnAddress(destination);
		// Happens when a command is cancelled before it ran and setResponseInterface was not
		// called. Since response is already true, this reply is never sent.
		if (responseInterface == null)
		{
			logger.error("No way to send the reply of command " + this);
		}
		else if (!responseInterface.send(this))
		{
			logger.error("Reply of command " + this + " not sent");
		}
	}

	/**
	 * Sets where the reply goes out, for a command that is answered before it runs.
	 */
	public void setResponseInterface(NIResponseInterface responseInterface)
	{
		// Needed before callback on a command that has not run, because otherwise only execute
		// sets it.
		this.responseInterface = responseInterface;
	}

	/**
	 * @return true when the command is a reply
	 */
	public boolean isResponse()
	{
		// The flag is serialized, so on the sender's side it marks the copy that came back.
		return response;
	}

	/**
	 * Throws the exception the command ended with, if any.
	 */
	public void checkException() throws Exception
	{
		// Call this before retrieveResponseData. It rethrows the stored exception object itself,
		// not a wrapper.
		if (exception != null)
		{
			throw exception;
		}
	}

	/**
	 * @return the return value of the method
	 */
	public Object retrieveResponseData()
	{
		return responseData;
	}

	/**
	 * Forgets the setters called on the resources given as parameters (or in parameter arrays).
	 * Done before the reply goes out; once the command is answered its resources are left as they
	 * are, since the reply may be being written.
	 */
	public synchronized void clearResourceSetMethods()
	{
		// Shares the lock with respond, so clearing and sending never overlap.
		if (response)
		{
			return;
		}
		// Reaches resources passed directly or as elements of an array argument, one level deep;
		// resources nested further are not cleared.
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i] instanceof NIResourceImpl)
			{
				((NIResourceImpl) parameters[i]).clearSetMethods();
			}
			else if (parameters[i] instanceof Object[])
			{
				Object[] elements = (Object[]) parameters[i];
				for (int j = 0; j < elements.length; j++)
				{
					if (elements[j] instanceof NIResourceImpl)
					{
						((NIResourceImpl) elements[j]).clearSetMethods();
					}
				}
			}
		}
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public Object[] getParameters()
	{
		// Returns the internal array, not a copy.
		return parameters;
	}

	public NICommandID getID()
	{
		return id;
	}

	public void setID(NICommandID id)
	{
		this.id = id;
	}

	public NICommandAddress getAddress()
	{
		return address;
	}

	public void setAddress(NICommandAddress address)
	{
		this.address = address;
	}

	public void setPeerID(NICommandID peerID)
	{
		this.peerID = peerID;
	}

	public void setFailFast(boolean failFast)
	{
		this.failFast = failFast;
	}

	public void setSCSIFlag(boolean scsiFlag)
	{
		this.scsiFlag = scsiFlag;
	}

	public void setPerformanceSampleQuery(boolean performanceSampleQuery)
	{
		this.performanceSampleQuery = performanceSampleQuery;
	}

	public NIAuthorizationInfo getAuthorizationInfo()
	{
		return authorizationInfo;
	}

	public void setAuthorizationInfo(NIAuthorizationInfo authorizationInfo)
	{
		this.authorizationInfo = authorizationInfo;
	}

	/**
	 * @return how long the sender waits for the reply, in milliseconds
	 */
	public long getTimeout()
	{
		return timeout;
	}

	/**
	 * Printed in the traces: class, ID, method and addresses.
	 */
	public String toString()
	{
		// For commands that are not service calls, serviceName and methodName print as null.
		return getClass().getSimpleName() + "[" + id + " " + serviceName + "." + methodName + " " + address + "]";
	}
}
