package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the peer deleted event.
 */
public interface NIPeerDeletedEventListener extends NIEventListener {
}
