package com.ibm.storage.ess.ni.commandagent.common;

import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The services a command agent offers to the commands it runs: the agent serving each service
 * interface.
 */
public interface NIServicesInterface
{
	/**
	 * @param serviceClass the service interface
	 * @return the agent that serves it
	 * @throws NIUnsupportedException when no agent of this command agent serves it
	 */
	public Object getServiceInterface(Class serviceClass) throws NIUnsupportedException;
}
