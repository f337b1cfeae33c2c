/*
 * Adds nothing to NICommand: its class alone marks a logical configuration call, and it is built
 * and run like any service call.
 */
package com.ibm.storage.ess.ni.command.extensions;

import java.lang.reflect.Method;

/**
 * A logical configuration call sent to one server of a storage facility image; the client sends
 * one to each server of the pair.
 */
public class NILogicalConfigCommand extends NICommand
{
	private static final long serialVersionUID = 1L;

	public NILogicalConfigCommand(Method method, Object[] args)
	{
		super(method, args);
	}
}
