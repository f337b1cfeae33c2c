package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the enclosure changed event.
 */
public interface NIEnclosureChangedEventListener extends NIEnclosureEventListener {
}
