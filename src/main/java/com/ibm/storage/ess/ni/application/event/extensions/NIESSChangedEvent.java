/*
 * The storage image event that carries the image both as it was before and as it is after the
 * change.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIESS;

/**
 * The storage image changed; carries it before and after the change.
 */
public interface NIESSChangedEvent extends NIESSEvent {
	public NIESS getOldResource();

	public NIESS getNewResource();
}
