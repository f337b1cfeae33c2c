package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC path created event.
 */
public interface NIPPRCPathCreatedEventListener extends NIPPRCPathEventListener {
}
