/*
 * Event contract exposing all encryption groups removed by one change as a single array.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;

/**
 * Encryption groups were deleted; carries them.
 */
public interface NIEncryptionGroupDeletedEvent extends NIEncryptionGroupEvent {
	/**
	 * One event can carry several groups.
	 */
	public NIEncryptionGroup[] getResources();
}
