package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC path changed event.
 */
public interface NIPPRCPathChangedEventListener extends NIPPRCPathEventListener {
}
