package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the enclosure deleted event.
 */
public interface NIEnclosureDeletedEventListener extends NIEnclosureEventListener {
}
