package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the ESS domain element modified event.
 */
public interface NIESSDomainElementModifiedEventListener extends NIESSEventListener {
}
