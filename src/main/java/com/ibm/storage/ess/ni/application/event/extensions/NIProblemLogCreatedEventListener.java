package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the problem log created event.
 */
public interface NIProblemLogCreatedEventListener extends NIProblemLogEventListener {
}
