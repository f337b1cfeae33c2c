package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the async PPRC flash copy failed event.
 */
public interface NIAsyncPPRCFlashCopyFailedEventListener extends NIAsyncPPRCEventListener {
}
