package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every storage facility event.
 */
public interface NIStorageFacilityEventListener extends NIEventListener {
}
