/*
 * A mail server address as an InetAddress plus its port number, serializable for transfer.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.net.InetAddress;

/**
 * The mail server through which event e-mails are sent.
 */
public interface NISMTPSettings extends java.io.Serializable {

	public InetAddress getSMTPServer();

	public int getSMTPPort();
}
