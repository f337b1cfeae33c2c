package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the system event expired event.
 */
public interface NISystemEventExpiredEventListener extends NISystemEventEventListener {
}
