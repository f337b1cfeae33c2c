package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS deleted event.
 */
public interface NIESSDeletedEventListener extends NIESSEventListener {
}
