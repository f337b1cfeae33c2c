/*
 * Carries one event: its type, severity, raw and formatted parameters, time and bookkeeping flags,
 * plus a static table of which other event types an event's type deactivates. The three
 * constructors chain down to the last one, which turns null parameter arrays into empty ones and
 * copies the time into a Calendar, so the parameter and resource accessors never meet a null
 * array. The resource falls back to the first parameter unless one is set, and toString joins
 * these values with the zone text built by getTimeZoneInfo.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * NISystemEventImpl is the implementation of NISystemEvent. The console stores it whole (it is
 * serialized into the event database) and sends it to clients and to the peer console.
 */
public class NISystemEventImpl extends NIResourceImpl implements NISystemEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Event type to the other event types whose open events an event of that type deactivates
	 * (besides its own type): a user unlocked (65) closes the account-locked events (198), a
	 * customer notification closed (231) closes the notification events (230, 232), a removed
	 * hardware resource closes the state events of that hardware.
	 */
	private static final HashMap<Integer, int[]> INACTIVE_EVT_TYPES = new HashMap<Integer, int[]>();
	static {
		INACTIVE_EVT_TYPES.put(Integer.valueOf(65), new int[] { 198 });
		INACTIVE_EVT_TYPES.put(Integer.valueOf(231), new int[] { 230, 232 });
		// put stores the array from HardwareResourceRemoved itself, so this entry and that
		// constant are one and the same array.
		INACTIVE_EVT_TYPES.put(Integer.valueOf(HardwareResourceRemoved.TYPE),
				HardwareResourceRemoved.ASSOCIATE_EVTS_FOR_SET_INACTIVE);
	}

	private NISystemEventID id;
	private int eventType;
	private int severity;
	private Object[] parameters;
	private String[] formattedParams;
	private Calendar time;
	private Date lastUpdatedTime;
	private boolean autoDeactivated;
	private NIESSID essID;
	private String resource;
	private boolean internalEvent;

	/**
	 * An event without parameters, happening now (used for bookkeeping lists).
	 */
	public NISystemEventImpl(int eventType, int severity) {
		this(eventType, severity, new Object[0], new String[0]);
	}

	/**
	 * An event happening now.
	 */
	public NISystemEventImpl(int eventType, int severity, Object[] parameters, String[] formattedParams) {
		this(eventType, severity, parameters, formattedParams, new Date());
	}

	/**
	 * An event that happened at the given time.
	 */
	public NISystemEventImpl(int eventType, int severity, Object[] parameters, String[] formattedParams, Date time) {
		this.eventType = eventType;
		this.severity = severity;
		// Null arrays become empty, so getParameterNum returns 0 and the two resource getters
		// return null instead of failing.
		this.parameters = parameters == null ? new Object[0] : parameters;
		this.formattedParams = formattedParams == null ? new String[0] : formattedParams;
		// Calendar.getInstance uses the default time zone, and toString later reports that zone's
		// ID through getTimeZoneInfo.
		this.time = Calendar.getInstance();
		this.time.setTime(time);
		// Both times start at the same instant; setLastUpdatedTime later changes only
		// lastUpdatedTime, never the event time.
		this.lastUpdatedTime = time;
	}

	public NISystemEventID getID() {
		return id;
	}

	public void setID(NISystemEventID id) {
		this.id = id;
	}

	public int getEventType() {
		return eventType;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public Calendar getTime() {
		return time;
	}


	public void setLastUpdatedTime(Date lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public boolean isAutoDeactivated() {
		return autoDeactivated;
	}

	public void setAutoDeactivated(boolean autoDeactivated) {
		this.autoDeactivated = autoDeactivated;
	}

	public NIESSID getESSID() {
		return essID;
	}

	public void setESSID(NIESSID essID) {
		this.essID = essID;
	}

	public int getParameterNum() {
		return parameters.length;
	}

	public Object getParameter(int index) {
		// The index must be below getParameterNum; otherwise the array access throws
		// ArrayIndexOutOfBoundsException.
		return parameters[index];
	}

	public String getFormattedParam(int index) {
		// formattedParams has its own length, taken from its own constructor argument, which may
		// differ from getParameterNum.
		return formattedParams[index];
	}

	/**
	 * The resource the event is about: the one set, else the first parameter.
	 */
	public Object getResource() {
		if (resource != null) {
			return resource;
		}
		// Example: with no resource set and parameters {v}, the result is v; with no parameters it
		// is null.
		return parameters.length > 0 ? parameters[0] : null;
	}

	/**
	 * The resource the event is about as text: the one set, else the first formatted parameter.
	 */
	public String getResourcePlainText() {
		if (resource != null) {
			return resource;
		}
		return formattedParams.length > 0 ? formattedParams[0] : null;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * The other event types whose open events this event deactivates; null when only events of
	 * its own type are.
	 */
	public int[] getInactiveEvtTypes() {
		// Example: type 231 gives {230, 232}; a type with no entry gives null. The table's own
		// array is returned, so changing it changes the table.
		return INACTIVE_EVT_TYPES.get(Integer.valueOf(eventType));
	}

	/**
	 * Internal events are passed to clients but neither stored nor logged. No event built by
	 * these constructors is internal.
	 */
	public boolean isInternalEvent() {
		return internalEvent;
	}

	/**
	 * The time zone (ID and offset from GMT at the given time) and the milliseconds of a time, for
	 * log lines whose time format has neither.
	 */
	public static String getTimeZoneInfo(String timeZoneID, long time) {
		TimeZone zone = TimeZone.getTimeZone(timeZoneID);
		// getOffset includes daylight saving at that instant; dividing by 60000 turns milliseconds
		// into minutes.
		int offsetMinutes = zone.getOffset(time) / 60000;
		// Example: an offset of -330 minutes gives -330 / 60 = -5 and abs(-330 % 60) = 30, printed
		// GMT-05:30; a time ending in 45 milliseconds prints ms: 045.
		return String.format("TimeZone: %s (GMT%+03d:%02d), ms: %03d", timeZoneID, offsetMinutes / 60,
				Math.abs(offsetMinutes % 60), time % 1000);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("NISystemEvent: [");
		sb.append("id = ").append(id);
		sb.append(", type = ").append(eventType);
		sb.append(", severity = ").append(severity);
		sb.append(", autoDeactivated = ").append(autoDeactivated);
		sb.append(", ess = ").append(essID);
		sb.append(", resource = ").append(getResourcePlainText());
		// The pattern has neither zone nor milliseconds, so the next line appends both; formatting
		// uses the default time zone.
		sb.append(", time = ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime()));
		sb.append(", ").append(getTimeZoneInfo(time.getTimeZone().getID(), time.getTimeInMillis()));
		sb.append(", parameters = {");
		// Only the formatted parameters are printed, comma-separated; an event without parameters
		// shows parameters = {}.
		for (int i = 0; i < formattedParams.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(formattedParams[i]);
		}
		sb.append("}]");
		return sb.toString();
	}
}
