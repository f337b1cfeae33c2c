package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the extent pool deleted event.
 */
public interface NIExtentPoolDeletedEventListener extends NIExtentPoolEventListener {
}
