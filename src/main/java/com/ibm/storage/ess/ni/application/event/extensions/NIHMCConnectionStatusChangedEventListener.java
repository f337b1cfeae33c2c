package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the HMC connection status changed event.
 */
public interface NIHMCConnectionStatusChangedEventListener extends NIEventListener {
}
