/*
 * A syslog target: an IP address as a string, a port, and int codes for state, HMC, type and
 * protocol.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A syslog server the HMCs send their audit and event records to.
 */
public interface NISyslogServer extends NIResource {

	public String getIP();

	public int getPort();

	public int getState();

	public int getHMC();

	public int getType();

	public int getProtocol();
}
