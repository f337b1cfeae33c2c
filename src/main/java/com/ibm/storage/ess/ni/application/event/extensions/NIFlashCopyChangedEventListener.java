package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the flash copy changed event.
 */
public interface NIFlashCopyChangedEventListener extends NIFlashCopyEventListener {
}
