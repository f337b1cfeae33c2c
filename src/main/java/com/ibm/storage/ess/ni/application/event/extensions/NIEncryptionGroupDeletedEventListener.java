package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the encryption group deleted event.
 */
public interface NIEncryptionGroupDeletedEventListener extends NIEncryptionGroupEventListener {
}
