package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array changed event.
 */
public interface NIArrayChangedEventListener extends NIArrayEventListener {
}
