package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * A system event was expired (removed).
 */
public interface NISystemEventExpiredEvent extends NISystemEventEvent {
}
