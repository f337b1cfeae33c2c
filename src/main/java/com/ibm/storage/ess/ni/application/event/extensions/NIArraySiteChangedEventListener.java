package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the array site changed event.
 */
public interface NIArraySiteChangedEventListener extends NIArraySiteEventListener {
}
