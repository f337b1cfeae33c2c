/*
 * Serializable pair of InetAddress values, one for the primary node and one for the secondary
 * node.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.net.InetAddress;

/**
 * The addresses of the two nodes of the peer console configuration.
 */
public interface NIPeerConfigurationElement extends java.io.Serializable {

	public InetAddress getPrimaryNodeIP();

	public InetAddress getSecondaryNodeIP();
}
