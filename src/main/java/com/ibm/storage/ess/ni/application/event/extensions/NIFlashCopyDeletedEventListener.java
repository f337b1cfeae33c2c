package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the flash copy deleted event.
 */
public interface NIFlashCopyDeletedEventListener extends NIFlashCopyEventListener {
}
