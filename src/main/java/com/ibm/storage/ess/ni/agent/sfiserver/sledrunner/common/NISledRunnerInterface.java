/*
 * An abstract transport to SledRunner that carries encoded requests and returns the raw response
 * bytes. getSledRunnerInterface picks a per-class singleton. Callers are expected to connect,
 * check isConnected, send requests, and disconnect when done.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * A transport to SledRunner, the node's performance program: through the channel-interface
 * driver (NISledRunnerKpipeInterface) or a socket (NISledRunnerSocketInterface).
 */
public abstract class NISledRunnerInterface
{
	/**
	 * The single instance of the given transport class.
	 */
	public static NISledRunnerInterface getSledRunnerInterface(Class transport)
	{
		// Classes are compared by identity; any other class, null included, yields the kpipe
		// transport.
		if (transport == NISledRunnerSocketInterface.class)
		{
			return NISledRunnerSocketInterface.getInstance();
		}
		return NISledRunnerKpipeInterface.getInstance();
	}

	/**
	 * @param retry keep trying for a while when the first attempt fails
	 * @return whether the transport is connected
	 */
	public abstract boolean connect(boolean retry);

	/**
	 * Drops the connection; connect may be called again afterwards.
	 */
	public abstract void disconnect();

	public abstract boolean isConnected();

	/**
	 * Sends an encoded command and returns SledRunner's response.
	 */
	public abstract byte[] sendRequest(byte[] request) throws NIServerException;

	/**
	 * Sends encoded configuration data and returns SledRunner's response.
	 */
	public abstract byte[] sendRequestForConfigurationData(byte[] request) throws NIServerException;
}
