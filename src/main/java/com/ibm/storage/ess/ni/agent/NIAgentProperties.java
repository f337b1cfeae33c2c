/*
 * Reads the agent type on the first call and keeps it in a static field. The two is methods
 * compare that value with the node constants.
 */
package com.ibm.storage.ess.ni.agent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The kind of node this agent runs on, read once from the key agentType of the agent's settings
 * file (named by the system property com.ibm.storage.ess.ni.agent): 2 for a storage node (CEC),
 * 3 for a management console (MC).
 */
public class NIAgentProperties
{
	public static final int AGENT_TYPE_CEC = 2;

	public static final int AGENT_TYPE_MC = 3;

	private static final String KEY_AGENT_TYPE = "agentType";

	/**
	 * -1 means not read yet. A missing or unreadable file, or a missing key, gives 0, which
	 * matches neither constant and is kept, so the file is not read again.
	 */
	private static int agentType = -1;

	private NIAgentProperties()
	{
	}

	public static synchronized int getAgentType()
	{
		if (agentType == -1)
		{
			Properties props = new Properties();
			String file = System.getProperty("com.ibm.storage.ess.ni.agent");
			if (file != null)
			{
				try (InputStream is = new FileInputStream(file))
				{
					props.load(is);
				}
				catch (IOException e)
				{
					// no settings file: the type stays unknown
				}
			}
			// A value that is not a number makes parseInt throw and leaves -1, so the next call
			// reads the file again.
			agentType = Integer.parseInt(props.getProperty(KEY_AGENT_TYPE, "0").trim());
		}
		return agentType;
	}

	public static boolean is2107MC()
	{
		return getAgentType() == AGENT_TYPE_MC;
	}

	public static boolean is2107CEC()
	{
		return getAgentType() == AGENT_TYPE_CEC;
	}
}
