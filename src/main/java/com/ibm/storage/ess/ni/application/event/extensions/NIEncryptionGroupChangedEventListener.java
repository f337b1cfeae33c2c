package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the encryption group changed event.
 */
public interface NIEncryptionGroupChangedEventListener extends NIEncryptionGroupEventListener {
}
