package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array site created event.
 */
public interface NIArraySiteCreatedEventListener extends NIArraySiteEventListener {
}
