package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the LSS changed event.
 */
public interface NILSSChangedEventListener extends NILSSEventListener {
}
