/*
 * Event contract exposing all encryption groups created by one change as a single array.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;

/**
 * Encryption groups were created; carries them.
 */
public interface NIEncryptionGroupCreatedEvent extends NIEncryptionGroupEvent {
	/**
	 * One event can carry several groups.
	 */
	public NIEncryptionGroup[] getResources();
}
