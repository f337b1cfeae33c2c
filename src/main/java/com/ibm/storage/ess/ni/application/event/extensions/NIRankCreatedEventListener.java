package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the rank created event.
 */
public interface NIRankCreatedEventListener extends NIRankEventListener {
}
