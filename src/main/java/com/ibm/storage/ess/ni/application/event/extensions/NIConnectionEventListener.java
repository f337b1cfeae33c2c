package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every connection event.
 */
public interface NIConnectionEventListener extends NIEventListener {
}
