package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the extent pool created event.
 */
public interface NIExtentPoolCreatedEventListener extends NIExtentPoolEventListener {
}
