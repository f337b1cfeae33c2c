/*
 * Converts a router announcement between fields and bytes: the four-argument constructor and
 * getBytes build the text, and the byte-array constructor parses it back. Parsing resolves the
 * addresses, so the stored strings are numeric. Empty strings stand for a missing plex or
 * secondary address, and getSecondaryIP turns the empty secondary into null.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * The announcement a router makes of itself: node name, storage plex and the primary and
 * (optional) secondary addresses it listens on. On the wire it is one line of text,
 * "NIMR|name|plex|primaryIP|secondaryIP", padded with zero bytes to the datagram size.
 */
public class NIBroadcastMessage {
	private static final String MAGIC = "NIMR";

	private final String serverName;
	private final String storagePlexName;
	private final String primaryIP;
	private final String secondaryIP;

	public NIBroadcastMessage(String serverName, String storagePlexName, String primaryIP, String secondaryIP) {
		this.serverName = serverName;
		this.storagePlexName = storagePlexName == null ? "" : storagePlexName;
		this.primaryIP = primaryIP;
		this.secondaryIP = secondaryIP == null ? "" : secondaryIP;
	}

	/**
	 * Reads a received announcement.
	 * @throws IllegalArgumentException when the bytes are not an announcement
	 * @throws UnknownHostException when an address in it does not resolve
	 */
	public NIBroadcastMessage(byte buff[]) throws UnknownHostException {
		int length = 0;
		// The text ends at the first zero byte or at the end of the buffer, which strips the
		// padding of a received datagram.
		while ( length < buff.length && buff[length] != 0 )
			length++;
		// The -1 limit keeps trailing empty fields: "NIMR|a|b|c|" splits into five fields with an
		// empty last one, while without it there would be four and the check below would reject
		// the message.
		String[] f = new String(buff, 0, length, StandardCharsets.UTF_8).split("\\|", -1);
		// Name and primary address must be non-empty; the plex may be empty, and an empty
		// secondary means none.
		if ( f.length != 5 || !MAGIC.equals(f[0]) || f[1].length() == 0 || f[3].length() == 0 )
			throw new IllegalArgumentException("Not a message router broadcast message");
		serverName = f[1];
		storagePlexName = f[2];
		// getByName also accepts a host name, which is resolved here; only its numeric form is
		// stored.
		primaryIP = InetAddress.getByName(f[3]).getHostAddress();
		secondaryIP = f[4].length() == 0 ? "" : InetAddress.getByName(f[4]).getHostAddress();
	}

	public byte[] getBytes() {
		return (MAGIC + "|" + serverName + "|" + storagePlexName + "|" + primaryIP + "|" + secondaryIP).getBytes(StandardCharsets.UTF_8);
	}

	public String getServerName() {
		return serverName;
	}

	public String getStoragePlexName() {
		return storagePlexName;
	}

	public InetAddress getPrimaryIP() throws UnknownHostException {
		return InetAddress.getByName(primaryIP);
	}

	/** null when the node has no secondary network */
	public InetAddress getSecondaryIP() throws UnknownHostException {
		return secondaryIP.length() == 0 ? null : InetAddress.getByName(secondaryIP);
	}
}
