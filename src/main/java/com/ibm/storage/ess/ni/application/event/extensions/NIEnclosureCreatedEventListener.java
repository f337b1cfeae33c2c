package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the enclosure created event.
 */
public interface NIEnclosureCreatedEventListener extends NIEnclosureEventListener {
}
