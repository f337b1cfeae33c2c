package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every FRU event.
 */
public interface NIFRUEventListener extends NIEventListener {
}
