package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the rank changed event.
 */
public interface NIRankChangedEventListener extends NIRankEventListener {
}
