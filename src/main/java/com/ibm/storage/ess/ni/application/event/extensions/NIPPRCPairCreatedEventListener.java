package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC pair created event.
 */
public interface NIPPRCPairCreatedEventListener extends NIPPRCPairEventListener {
}
