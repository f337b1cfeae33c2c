package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every aux volume event.
 */
public interface NIAuxVolumeEventListener extends NIEventListener {
}
