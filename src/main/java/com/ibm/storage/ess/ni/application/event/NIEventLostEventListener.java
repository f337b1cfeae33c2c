package com.ibm.storage.ess.ni.application.event;

/**
 * Listener told when events were lost on their way to the client.
 */
public interface NIEventLostEventListener extends NIEventListener {
}
