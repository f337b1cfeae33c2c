package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every copy services event.
 */
public interface NICopyServicesEventListener extends NIEventListener {
}
