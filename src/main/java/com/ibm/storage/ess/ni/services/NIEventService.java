package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The events the server sends to its clients: a listener added here is handed each event of the
 * types its listener interfaces name.
 */
public interface NIEventService {
	/**
	 * @exception NIUnsupportedException when a listener interface of the listener names no event
	 */
	public void addEventListener(NIEventListener listener) throws NIUnsupportedException;
}
