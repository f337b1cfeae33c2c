/*
 * Event contract giving listeners each changed encryption group twice, as the prior and the new
 * state, held in two parallel arrays.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;

/**
 * Encryption groups changed; carries them before and after the change, in the same order.
 */
public interface NIEncryptionGroupChangedEvent extends NIEncryptionGroupEvent {
	/**
	 * Read together with getNewResources, which has the same length and order.
	 */
	public NIEncryptionGroup[] getOldResources();

	public NIEncryptionGroup[] getNewResources();
}
