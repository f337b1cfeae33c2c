/*
 * Builds an ordinary service-call command whose class marks it as a copy services call. The client
 * uses the address information before construction; the command neither stores nor serializes it.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.client.extensions.services.NIAddressInfo;

import java.lang.reflect.Method;

/**
 * A call whose storage facility image is found in its arguments by address information (which
 * argument, list or single, pair source or target, resource or ID), sent to one server of that
 * image; the client sends one to each server of the pair.
 */
public class NICopyServicesCommand extends NICommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param addrInfo where the image is in the arguments; the client has already used it to choose
	 *            the servers, so the command carries the call only
	 */
	public NICopyServicesCommand(Method method, Object[] args, NIAddressInfo addrInfo)
	{
		// All the call data comes from the method and the arguments.
		super(method, args);
	}
}
