package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the address group changed event.
 */
public interface NIAddressGroupChangedEventListener extends NIAddressGroupEventListener {
}
