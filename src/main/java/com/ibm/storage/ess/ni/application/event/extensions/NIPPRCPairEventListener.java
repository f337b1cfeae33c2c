package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for every PPRC pair event.
 */
public interface NIPPRCPairEventListener extends NICopyServicesEventListener {
}
