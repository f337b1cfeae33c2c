package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the address group deleted event.
 */
public interface NIAddressGroupDeletedEventListener extends NIAddressGroupEventListener {
}
