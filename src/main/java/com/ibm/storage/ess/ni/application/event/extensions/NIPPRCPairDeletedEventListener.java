package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the PPRC pair deleted event.
 */
public interface NIPPRCPairDeletedEventListener extends NIPPRCPairEventListener {
}
