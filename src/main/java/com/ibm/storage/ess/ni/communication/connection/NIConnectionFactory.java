/*
 * Lets callers obtain a connected socket without constructing a factory: the static lookup chooses
 * the instance, and createNewSocket is the only operation a subclass must supply.
 */
package com.ibm.storage.ess.ni.communication.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A source of the sockets the client and the HMC server talk over. The one implementation,
 * NISSLConnectionFactory, gives SSL sockets only.
 */
public abstract class NIConnectionFactory {

	/**
	 * @return the process's connection factory (the SSL one)
	 */
	public static NIConnectionFactory getConnectionFactory()
	{
		return NISSLConnectionFactory.getSSLConnectionFactory();
	}

	public abstract Socket createNewSocket(InetAddress addressToConnect, int port) throws IOException;
}
