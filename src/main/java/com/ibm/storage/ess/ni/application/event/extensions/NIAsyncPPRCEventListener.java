package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for every async PPRC event.
 */
public interface NIAsyncPPRCEventListener extends NICopyServicesEventListener {
}
