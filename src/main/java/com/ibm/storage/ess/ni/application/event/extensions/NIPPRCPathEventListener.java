package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for every PPRC path event.
 */
public interface NIPPRCPathEventListener extends NICopyServicesEventListener {
}
