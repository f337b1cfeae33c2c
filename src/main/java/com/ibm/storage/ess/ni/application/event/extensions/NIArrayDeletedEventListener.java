package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array deleted event.
 */
public interface NIArrayDeletedEventListener extends NIArrayEventListener {
}
