package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for every session event.
 */
public interface NISessionEventListener extends NICopyServicesEventListener {
}
