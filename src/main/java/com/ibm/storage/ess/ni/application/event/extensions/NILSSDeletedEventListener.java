package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the LSS deleted event.
 */
public interface NILSSDeletedEventListener extends NILSSEventListener {
}
