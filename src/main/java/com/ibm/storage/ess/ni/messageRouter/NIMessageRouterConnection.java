/*
 * Implemented by the outgoing connections the connection table stores; the table uses getKey as
 * the map key, and changeName compares against it to refile an entry.
 */
package com.ibm.storage.ess.ni.messageRouter;

/**
 * An outgoing connection to another node's router, kept in the connection table under the node's
 * name.
 */
public interface NIMessageRouterConnection {

	/** the node name the connection is kept under */
	String getKey();

	/** true when the connection runs on the node's primary network */
	boolean isUsingPrimaryConnection();

	/** writes one message; a closed connection is opened again first */
	NIMessageRouterReturnStatus writeMessage(NIMessage message);

	void close();
}
