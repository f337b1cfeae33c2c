package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the system event severity changed event.
 */
public interface NISystemEventSeverityChangedEventListener extends NISystemEventEventListener {
}
