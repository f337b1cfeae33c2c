package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS domain element added event.
 */
public interface NIESSDomainElementAddedEventListener extends NIESSEventListener {
}
