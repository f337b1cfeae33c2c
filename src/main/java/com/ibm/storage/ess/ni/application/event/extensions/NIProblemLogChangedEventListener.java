package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the problem log changed event.
 */
public interface NIProblemLogChangedEventListener extends NIProblemLogEventListener {
}
