package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the flash copy completed event.
 */
public interface NIFlashCopyCompletedEventListener extends NIFlashCopyEventListener {
}
