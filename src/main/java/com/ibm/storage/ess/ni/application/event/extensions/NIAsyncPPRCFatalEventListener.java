package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the async PPRC fatal event.
 */
public interface NIAsyncPPRCFatalEventListener extends NIAsyncPPRCEventListener {
}
