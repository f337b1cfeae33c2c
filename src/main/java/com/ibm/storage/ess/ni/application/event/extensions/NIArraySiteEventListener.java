package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every array site event.
 */
public interface NIArraySiteEventListener extends NIEventListener {
}
