package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the initial configuration event.
 */
public interface NIInitialConfigurationEventListener extends NIEventListener {
}
