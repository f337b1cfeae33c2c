package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array created event.
 */
public interface NIArrayCreatedEventListener extends NIArrayEventListener {
}
