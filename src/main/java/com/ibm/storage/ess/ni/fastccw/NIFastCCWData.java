/*
 * Serializable so that answers can pass between client and node; a return code of NO_DATA or
 * CLOSED marks an answer that is not a reply, and such answers carry ID 0.
 */
package com.ibm.storage.ess.ni.fastccw;

import java.io.Serializable;

/**
 * What goes over a FastCCW stream: a channel program or its reply, with the ID that pairs them,
 * or the answer of a stream call.
 */
public interface NIFastCCWData extends Serializable
{
	/**
	 * 0 when the call or the channel program succeeded.
	 */
	int getReturnCode();

	long getID();

	/**
	 * The request or reply bytes; empty when there are none.
	 */
	byte[] getData();
}
