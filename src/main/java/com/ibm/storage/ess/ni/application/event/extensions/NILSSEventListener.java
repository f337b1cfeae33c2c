package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every LSS event.
 */
public interface NILSSEventListener extends NIEventListener {
}
