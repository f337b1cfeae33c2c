package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the problem log deleted event.
 */
public interface NIProblemLogDeletedEventListener extends NIProblemLogEventListener {
}
