package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every enclosure event.
 */
public interface NIEnclosureEventListener extends NIEventListener {
}
