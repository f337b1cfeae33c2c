package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for every flash copy event.
 */
public interface NIFlashCopyEventListener extends NICopyServicesEventListener {
}
