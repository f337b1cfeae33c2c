package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array site deleted event.
 */
public interface NIArraySiteDeletedEventListener extends NIArraySiteEventListener {
}
