package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every storage server event.
 */
public interface NIStorageServerEventListener extends NIEventListener {
}
