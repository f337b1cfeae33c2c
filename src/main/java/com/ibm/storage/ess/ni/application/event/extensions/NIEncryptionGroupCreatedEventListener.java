package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the encryption group created event.
 */
public interface NIEncryptionGroupCreatedEventListener extends NIEncryptionGroupEventListener {
}
