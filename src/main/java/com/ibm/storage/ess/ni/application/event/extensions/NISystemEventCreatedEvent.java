package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * A system event was created.
 */
public interface NISystemEventCreatedEvent extends NISystemEventEvent {
}
