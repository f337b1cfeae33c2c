/*
 * Checks when NICommandAgent will start and which queue settings it ends up with. The
 * configuration is always loaded from Properties before startup. Startup fails when either
 * nodeAddress or processID is missing. A maxQueueSize value that cannot be read as a number is
 * replaced by the default at startup.
 */
package com.ibm.storage.ess.ni.commandagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import java.util.Properties;

import org.junit.Test;

public class NICommandAgentTest
{
	@Test
	public void refusesToStartWithoutNodeAddressOrProcessID()
	{
		// Each pair is loaded on its own, so every pass lacks exactly the other key.
		String[][] incomplete = { { "nodeAddress", "HMC1" }, { "processID", "2" } };
		for (String[] key : incomplete)
		{
			Properties props = new Properties();
			props.setProperty(key[0], key[1]);
			NICommandAgent agent = new NICommandAgent();
			agent.loadConfiguration(props);
			try
			{
				agent.startup();
				fail("started with only " + key[0]);
			}
			catch (NICommandAgentStartupException e)
			{
				// The same INVALID_ADDRESS reason code is given whether the address or the process
				// ID is missing.
				assertEquals(NICommandAgentStartupException.INVALID_ADDRESS, e.getReasonCode());
			}
			// A failed startup must leave the agent stopped.
			assertFalse(agent.isRunning());
		}
	}

	@Test
	public void missingQueueKeysTakeTheDefaultsAtStartup() throws Exception
	{
		Properties props = new Properties();
		props.setProperty("nodeAddress", "ESS01");
		props.setProperty("processID", "1");
		// Not a number, so startup falls back to the default of 1024 instead of failing.
		props.setProperty("maxQueueSize", "many");
		NICommandAgent agent = new NICommandAgent();
		agent.loadConfiguration(props);
		agent.startup();
		try
		{
			assertTrue(agent.isRunning());
			assertEquals(1024, agent.getMaxQueueSize());
			// No reduction key is given, so the default quarter applies.
			assertEquals(.25, agent.getQueueReductionPercent(), 0);
		}
		finally
		{
			// Stopped in finally so the agent's threads do not outlive a failed assertion.
			agent.shutdown();
		}
	}
}
