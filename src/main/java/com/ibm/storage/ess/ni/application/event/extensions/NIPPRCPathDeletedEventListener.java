package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC path deleted event.
 */
public interface NIPPRCPathDeletedEventListener extends NIPPRCPathEventListener {
}
