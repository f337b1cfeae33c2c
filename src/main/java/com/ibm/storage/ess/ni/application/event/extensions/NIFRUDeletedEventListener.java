package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the FRU deleted event.
 */
public interface NIFRUDeletedEventListener extends NIFRUEventListener {
}
