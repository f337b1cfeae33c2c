package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the flash copy created event.
 */
public interface NIFlashCopyCreatedEventListener extends NIFlashCopyEventListener {
}
