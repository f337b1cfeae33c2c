/*
 * Event contract giving an array's prior and new state; it extends NIEvent directly rather than a
 * narrower event interface.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIMArray;

/**
 * The array changed; carries it before and after the change.
 */
public interface NIMArrayChangedEvent extends NIEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NIMArray getOldResource();

	public NIMArray getNewResource();
}
