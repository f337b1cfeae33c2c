/*
 * Wraps one integer result code from routing or writing a message; isSuccessful is true only for
 * 9, so every other code counts as a failure.
 */
package com.ibm.storage.ess.ni.messageRouter;

/**
 * The outcome of routing or writing a message. 9 is success; -12 no connection (or no channel),
 * -6 destination unreachable, -9 the socket could not be opened, -14 the write on the socket failed.
 */
public class NIMessageRouterReturnStatus {
	private final int status;

	public NIMessageRouterReturnStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isSuccessful() {
		return status == 9;
	}
}
