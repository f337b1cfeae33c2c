package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS created event.
 */
public interface NIESSCreatedEventListener extends NIESSEventListener {
}
