/*
 * The synchronized lazy check creates and starts the router once; concurrent first callers wait
 * until start has returned.
 */
package com.ibm.storage.ess.ni.messageRouter;

/**
 * Hands out the one message router of this process, started on first use.
 */
public class NIMessageRouterFactory {
	private static NIMessageRouter router = null;

	private NIMessageRouterFactory() {
	}

	public static synchronized NIMessageRouter getInstanceOf() {
		if ( router == null ) {
			router = new NIMessageRouter();
			router.start();
		}
		return router;
	}
}
