package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every problem log event.
 */
public interface NIProblemLogEventListener extends NIEventListener {
}
