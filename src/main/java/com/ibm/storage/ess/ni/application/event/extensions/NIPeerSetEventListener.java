package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the peer set event.
 */
public interface NIPeerSetEventListener extends NIEventListener {
}
