package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every system event event.
 */
public interface NISystemEventEventListener extends NIEventListener {
}
