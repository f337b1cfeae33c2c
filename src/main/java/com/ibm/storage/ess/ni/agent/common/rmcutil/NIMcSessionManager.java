/*
 * Caches a resource manager session handle per scope integer in a static map shared by all
 * callers. getSession opens and stores a session on the first request for a scope. reset drops the
 * stored handle so that the next getSession opens a fresh one.
 */
package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.rmc.McSession;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one resource manager session per scope: the local node (localSession) or the node's peer
 * domain (domainSession, where the resources of both servers are seen). A session is opened on
 * first use and opened again after it was reset.
 */
public class NIMcSessionManager {

	private static final Logger logger = NILoggerFactory.getLogger(NIMcSessionManager.class);

	public static final int localSession = 1;
	public static final int domainSession = 2;

	/**
	 * Keyed by scope; any integer scope gets its own entry, not only the two constants.
	 */
	private static final Map<Integer, Long> handles = new HashMap<Integer, Long>();

	/**
	 * @return the handle of the session of the scope
	 * @throws CuException when the session cannot be opened
	 */
	public static synchronized long getSession(int scope) throws CuException {
		// Both methods synchronize on the class, so two first requests for the same scope cannot
		// both open a session. If opening throws, nothing is stored and the next call tries again.
		Long handle = handles.get(scope);
		if (handle == null) {
			logger.debug_general("Opening resource manager session of scope " + scope);
			handle = new McSession(null, scope, null, null).getHandle();
			handles.put(scope, handle);
		}
		return handle;
	}

	/**
	 * Forgets the session of the scope, so that the next request opens a new one.
	 */
	public static synchronized void reset(int scope) {
		// Only the cached handle is dropped; this method does nothing else with the session.
		handles.remove(scope);
	}
}
