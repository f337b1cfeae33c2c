package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the extent pool changed event.
 */
public interface NIExtentPoolChangedEventListener extends NIExtentPoolEventListener {
}
