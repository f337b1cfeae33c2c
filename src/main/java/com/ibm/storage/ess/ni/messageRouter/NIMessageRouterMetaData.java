/*
 * Loads the settings file lazily on the first getter call and keeps the Properties for the life of
 * the process. A missing property or an unreadable file is logged once and leaves an empty or
 * partial table rather than failing. Every getter trims its value and treats an absent key as
 * empty, and the address getters turn empty into null.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This node's router settings, read once from the agent's settings file (system property
 * com.ibm.storage.ess.ni.agent): nodeAddress (this node's name), primaryIP and optional
 * secondaryIP (the addresses this router listens on), optional storagePlexName, and one
 * peer.NAME=primaryIP[,secondaryIP] line per other node.
 */
public class NIMessageRouterMetaData {
	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterMetaData.class);

	private static final String FILE_PROPERTY = "com.ibm.storage.ess.ni.agent";
	private static final String PEER_PREFIX = "peer.";
	/** multicast group of the discovery broadcasts */
	private static final String BROADCAST_GROUP = "239.255.17.30";

	private static Properties settings = null;

	private NIMessageRouterMetaData() {
	}

	private static synchronized Properties getSettings() {
		// The table is created before loading, so a failed load is never retried; later calls see
		// the same empty or partly loaded table.
		if ( settings == null ) {
			settings = new Properties();
			String file = System.getProperty(FILE_PROPERTY);
			if ( file == null ) {
				logger.error("System property " + FILE_PROPERTY + " is not set, the message router has no settings");
			}
			else {
				try (InputStream is = new FileInputStream(file)) {
					settings.load(is);
				}
				catch (Exception e) {
					logger.error("Cannot read the message router settings from " + file);
					logger.throwable(e);
				}
			}
		}
		return settings;
	}

	private static String get(String key) {
		String value = getSettings().getProperty(key);
		// Absent keys become the empty string, which callers test instead of null.
		return value == null ? "" : value.trim();
	}

	private static InetAddress getAddress(String key) throws UnknownHostException {
		String value = get(key);
		// A non-empty value that cannot be resolved makes the getter throw UnknownHostException.
		return value.length() == 0 ? null : InetAddress.getByName(value);
	}

	public static String getEssServerName() {
		return get("nodeAddress");
	}

	public static String getStoragePlexName() {
		return get("storagePlexName");
	}

	/** null when primaryIP is not set */
	public static InetAddress getPrimaryInetAddress() throws UnknownHostException {
		return getAddress("primaryIP");
	}

	/** null when this node has no secondary network */
	public static InetAddress getSecondaryInetAddress() throws UnknownHostException {
		return getAddress("secondaryIP");
	}

	public static InetAddress getBroadcastInetAddress() throws UnknownHostException {
		return InetAddress.getByName(BROADCAST_GROUP);
	}

	/**
	 * The configured other nodes: name to { primaryIP, secondaryIP or null }.
	 */
	static Map<String, String[]> getPeers() {
		Map<String, String[]> peers = new TreeMap<String, String[]>();
		for ( String key : getSettings().stringPropertyNames() ) {
			// A bare "peer." key with no name after it is skipped.
			if ( key.startsWith(PEER_PREFIX) && key.length() > PEER_PREFIX.length() ) {
				// For example, a value of " a , b " gives {a, b}, while "a" or "a," gives {a,
				// null}, because split drops trailing empty strings and a blank second part is
				// treated as absent.
				String[] ips = get(key).split(",");
				peers.put(key.substring(PEER_PREFIX.length()),
						new String[] { ips[0].trim(), ips.length > 1 && ips[1].trim().length() > 0 ? ips[1].trim() : null });
			}
		}
		return peers;
	}
}
