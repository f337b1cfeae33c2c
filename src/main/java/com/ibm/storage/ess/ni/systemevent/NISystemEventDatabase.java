/*
 * Declares the store behind the system events: opening and closing it, adding, updating, removing
 * and reading events, trimming it to a limit, finding expired events, and keeping the system event
 * events that wait for the peer HMC. Methods that change the store return an int status, while
 * reads return an event, a raw List or a JDBC ResultSet. open reports whether the store could be
 * opened, and close ends its use.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.ni.event.extensions.NISystemEventEventImpl;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * The store of the HMC's system events. With two HMCs it also keeps the system event events
 * (created, expired, severity changed) that the peer has not taken yet. Status codes are 0 for
 * success.
 */
public interface NISystemEventDatabase {

	/**
	 * @return true when the store is open
	 */
	public boolean open();

	/**
	 * Pairs with open.
	 */
	public void close();

	/**
	 * Stores an event that has its ID.
	 */
	public int addSystemEvent(NISystemEventImpl event);

	/**
	 * Takes any number of IDs in one call; the synchronizer passes the peer's whole
	 * NISystemEventID[] at once.
	 */
	public int removeSystemEvent(NISystemEventID... systemEventIDs);

	/**
	 * Sets the severity and the automatic deactivation of a stored event.
	 */
	public int updateSystemEvent(NISystemEventID systemEventID, int severity, boolean isAutoDeactivated);

	/**
	 * @return the event, null when there is none with the ID
	 */
	public NISystemEventImpl getSystemEvent(NISystemEventID systemEventID);

	/**
	 * @return every stored event
	 */
	public List getSystemEvents();

	/**
	 * @return at most num events from the given ID on
	 */
	public List getSystemEvents(NISystemEventID startID, int num);

	/**
	 * @return the events between the times (inclusive, null for no bound) with one of the
	 *         severities (null or empty for any)
	 */
	public List getSystemEvents(Calendar startTime, Calendar endTime, int[] severities);

	/**
	 * As getSystemEvents(Calendar, Calendar, int[]), starting after startingID (null for the
	 * first), at most maxReturns (0 or less for all), by ID or by time.
	 */
	public List getSystemEventsRange(Calendar startTime, Calendar endTime, int[] severities,
			NISystemEventID startingID, int maxReturns, boolean orderByTime);

	/**
	 * Filters on severity only, with no time bounds or paging, and unlike most reads here passes
	 * SQLException on to the caller.
	 */
	public List getSystemEventbySeverity(int[] severities) throws SQLException;

	/**
	 * @return the event with the highest ID of this HMC's range, null when there is none
	 */
	public NISystemEventImpl getSystemEventWithMaxEventId() throws SQLException;

	/**
	 * @return the latest event of the type, null when there is none
	 */
	public NISystemEventImpl getLatestSystemEvent(int type);

	/**
	 * Deactivates the stored warnings and errors the given events (of one type) supersede.
	 * 
	 * @return the NISystemEventSeverityChangedEventImpl of each deactivated event
	 */
	public List setInactive(List<NISystemEventImpl> events);

	/**
	 * Gives the number of stored events, the figure that getSystemEventLimitationNum bounds.
	 */
	public int getSystemEventCount();

	/**
	 * @return the number of events the store keeps before it is trimmed
	 */
	public int getSystemEventLimitationNum();

	/**
	 * @return the events to remove when the store is trimmed (ID, type and severity only)
	 */
	public List getToDeleteEvent();

	/**
	 * @return the rows of the events that have expired, null for none
	 */
	public ResultSet getExpiredEvent();

	/**
	 * Writes the stored events to the event file.
	 */
	public void creatEvtFileFromDB();

	/**
	 * Keeps a system event event for the peer HMC until it takes it.
	 */
	public int addSystemEventEvent(NISystemEventEventImpl systemEventEvent);

	/**
	 * The synchronizer looks up the kept change by system event ID to decide whether a new change
	 * must be kept too; null means none is kept.
	 */
	public NISystemEventEventImpl getSystemEventEvent(NISystemEventID systemEventID);

	/**
	 * Returns all kept changes; the overload below caps the count.
	 */
	public List getSystemEventEvents();

	/**
	 * @return at most num of the kept system event events
	 */
	public List getSystemEventEvents(int num);

	/**
	 * Removes the kept change of the given event ID.
	 */
	public int removeSystemEventEvent(NISystemEventID systemEventID);
}
