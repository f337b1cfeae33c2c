package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every volume event.
 */
public interface NIVolumeEventListener extends NIEventListener {
}
