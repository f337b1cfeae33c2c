package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * A system event was given a new severity.
 */
public interface NISystemEventSeverityChangedEvent extends NISystemEventEvent {
}
