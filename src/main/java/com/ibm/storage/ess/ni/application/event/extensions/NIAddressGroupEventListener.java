package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every address group event.
 */
public interface NIAddressGroupEventListener extends NIEventListener {
}
