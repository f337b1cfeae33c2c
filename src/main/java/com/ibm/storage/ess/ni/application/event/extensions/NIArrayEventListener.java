package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every array event.
 */
public interface NIArrayEventListener extends NIEventListener {
}
