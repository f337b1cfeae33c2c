package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the management console online event.
 */
public interface NIManagementConsoleOnlineEventListener extends NIConnectionEventListener {
}
