package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the LSS created event.
 */
public interface NILSSCreatedEventListener extends NILSSEventListener {
}
