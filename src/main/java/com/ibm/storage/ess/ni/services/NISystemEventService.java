/*
 * Declares the system event calls the HMC serves: reading the stored events whole, in pages, by
 * ID, by severity or by time, marking single events active or inactive, and checking events
 * against the configuration. Reads return NIConfigQueryResult, changes return NIConfigResult, and
 * the enablement state comes back as its own NIHMCSystemEventEnablement. validateSystemEvents
 * works on the events the HMC keeps, while getInvalidSystemEvents is handed the events as a raw
 * List by its caller. Every method declares the four NI exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCSystemEventEnablement;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

import java.util.Calendar;
import java.util.List;

/**
 * The system events the HMC keeps: reading them, marking them active or inactive, and checking
 * that they still match the configuration.
 */
public interface NISystemEventService {

    /**
     * Returns every stored event; the paged overload below caps the count and starts after a given
     * ID.
     */
    NIConfigQueryResult getSystemEvents()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Up to maxNumberToReturn events, those after startEventID.
     */
    NIConfigQueryResult getSystemEvents(NISystemEventID startEventID, int maxNumberToReturn)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Returns one event by its ID.
     */
    NIConfigQueryResult getSystemEvent(NISystemEventID eventID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes no arguments and answers with NIHMCSystemEventEnablement rather than a query result.
     */
    NIHMCSystemEventEnablement isSystemEventEnabled()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Changes a single event by ID; markSystemEventInactive below is its reverse for one event.
     */
    NIConfigResult markSystemEventActive(NISystemEventID eventID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigResult markSystemEventInactive(NISystemEventID eventID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Checks the kept events against the current configuration and marks those that no longer hold
     * inactive.
     */
    NIConfigResult validateSystemEvents()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Runs on the storage nodes: the HMC sends the events it holds, and gets back those that no
     * longer match the node's configuration.
     */
    NIConfigQueryResult getInvalidSystemEvents(List events)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The events of the given severities only (the store filters on severity, not on type).
     */
    NIConfigQueryResult getSystemEvents(int[] eventTypes)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The events of the given severities raised between fromTime and toTime.
     */
    NIConfigQueryResult getSystemEvents(Calendar fromTime, Calendar toTime, int[] eventTypes)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
