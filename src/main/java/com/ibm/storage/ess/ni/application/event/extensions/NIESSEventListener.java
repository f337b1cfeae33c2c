package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every ESS event.
 */
public interface NIESSEventListener extends NIEventListener {
}
