package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC pair changed event.
 */
public interface NIPPRCPairChangedEventListener extends NIPPRCPairEventListener {
}
