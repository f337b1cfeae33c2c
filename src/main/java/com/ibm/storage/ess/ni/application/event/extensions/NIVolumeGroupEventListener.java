package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every volume group event.
 */
public interface NIVolumeGroupEventListener extends NIEventListener {
}
