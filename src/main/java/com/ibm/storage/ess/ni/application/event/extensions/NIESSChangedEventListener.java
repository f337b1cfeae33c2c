package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS changed event.
 */
public interface NIESSChangedEventListener extends NIESSEventListener {
}
