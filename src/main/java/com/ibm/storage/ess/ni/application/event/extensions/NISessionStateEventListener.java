package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the session state event.
 */
public interface NISessionStateEventListener extends NISessionEventListener {
}
