/*
 * Keeps one NIReliableCommunicationsClientImpl per HMC1, HMC2 and credentials in a static table
 * and wraps it in a new facade with the next ID on every call; the method is synchronized, so the
 * lookup, the insert and the ID counter are never raced.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.connection.NISSLConnectionFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Hands out the clients of the HMCs. Calls with the same addresses, user and password share one
 * set of connections; each call gets its own facade, numbered in order.
 */
public class NIReliableCommunicationsClientFactory {
	private static final Hashtable<List<Object>, NIReliableCommunicationsClientImpl> clients = new Hashtable<List<Object>, NIReliableCommunicationsClientImpl>();

	private static int lastID = 0;

	/**
	 * A client of an HMC and its peer; call connect() on it before anything else. The connections
	 * use port 1751 (NIST) when its SSL setup loaded, else 1750 (legacy).
	 * 
	 * @param hmc1 the address of HMC1
	 * @param hmc2 the address of HMC2, null when there is one HMC
	 * @param user the user name to log in with
	 * @param password its password
	 */
	public static synchronized NIReliableCommunicationsClient getClient(InetAddress hmc1, InetAddress hmc2, String user, String password) {
		NIAuthenticationInfo authenticationInfo = new NIAuthenticationInfo(user, password);
		// hmc2 may be null, which Arrays.asList accepts, and a later call finds the same impl only
		// when all three elements compare equal.
		List<Object> key = Arrays.asList(hmc1, hmc2, authenticationInfo);
		NIReliableCommunicationsClientImpl impl = clients.get(key);
		if (impl == null) {
			// The port is fixed when the impl is first built; later calls with the same key reuse
			// it.
			int port = ((NISSLConnectionFactory) NIConnectionFactory.getConnectionFactory()).getSocketFactoryStatus(false) ? 1751 : 1750;
			impl = new NIReliableCommunicationsClientImpl((hmc2 == null) ? new InetAddress[] { hmc1 } : new InetAddress[] { hmc1, hmc2 }, port,
					authenticationInfo);
			clients.put(key, impl);
		}
		// The ID counts calls, not impls: the first call gets 1, and a second call with the same
		// key shares that impl but gets 2.
		return new NIReliableCommunicationsClientFacade(impl, ++lastID);
	}
}
