/*
 * Immutable pair of server address and port. Both fields are final, and it does not extend
 * NIResourceImpl, so it has no ID field or change tracking.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;

import java.net.InetAddress;

/**
 * The mail server the storage plex's notifications go through.
 */
public class NISMTPSettingsImpl implements NISMTPSettings {
	private static final long serialVersionUID = 1L;

	private final InetAddress server;
	private final int port;

	public NISMTPSettingsImpl(InetAddress server, int port) {
		this.server = server;
		this.port = port;
	}

	public InetAddress getSMTPServer() {
		return server;
	}

	public int getSMTPPort() {
		return port;
	}
}
