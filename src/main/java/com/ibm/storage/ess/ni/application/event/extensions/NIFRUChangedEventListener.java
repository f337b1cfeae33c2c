package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the FRU changed event.
 */
public interface NIFRUChangedEventListener extends NIFRUEventListener {
}
