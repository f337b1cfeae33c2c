package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS domain element removed event.
 */
public interface NIESSDomainElementRemovedEventListener extends NIESSEventListener {
}
