/*
 * Because it extends IOException, a caller that catches IOException also catches router failures;
 * it carries only a message.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.io.IOException;

/**
 * A message router failure: a process channel already in use, a closed channel, a channel not
 * connected.
 */
public class NIMessageRouterException extends IOException {
	private static final long serialVersionUID = 1L;

	public NIMessageRouterException(String message) {
		super(message);
	}
}
