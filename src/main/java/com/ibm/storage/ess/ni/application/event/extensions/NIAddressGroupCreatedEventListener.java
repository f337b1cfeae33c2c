package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the address group created event.
 */
public interface NIAddressGroupCreatedEventListener extends NIAddressGroupEventListener {
}
