/*
 * Hands out the one NIEventFactory, built when the class loads. The private constructor means no
 * builder is ever created.
 */
package com.ibm.storage.ess.ni.eventManager.common;

/**
 * Gives the event factory. The factory keeps no state, so one is shared.
 */
public class NIEventFactoryBuilder
{
	private static final NIEventFactory factory = new NIEventFactory();

	private NIEventFactoryBuilder()
	{
	}

	public static NIEventFactory create()
	{
		return factory;
	}
}
