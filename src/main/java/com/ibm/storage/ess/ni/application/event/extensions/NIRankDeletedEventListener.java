package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the rank deleted event.
 */
public interface NIRankDeletedEventListener extends NIRankEventListener {
}
