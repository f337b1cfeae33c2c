package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the management console offline event.
 */
public interface NIManagementConsoleOfflineEventListener extends NIConnectionEventListener {
}
