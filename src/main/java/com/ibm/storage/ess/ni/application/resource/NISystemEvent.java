/*
 * Read-only event record: a type number, one of the SEVERITY constants, a time, an optional
 * storage image, and indexed parameters available both raw and as display text.
 * HardwareResourceRemoved ties event type 235 to the state event types that it deactivates.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Calendar;

/**
 * An event of the storage system kept in the console's event log: a type number, a severity,
 * the raw parameters and their text for display.
 */
public interface NISystemEvent extends NIResource {

	/**
	 * Severity values: 0 unknown, 1 information, 2 warning, 3 error, 4 deactivated warning,
	 * 5 deactivated error.
	 */
	public static final int SEVERITY_UNKNOWN = 0;
	public static final int SEVERITY_INFO = 1;
	public static final int SEVERITY_WARNING = 2;
	public static final int SEVERITY_ERROR = 3;
	/**
	 * Each deactivated severity is its active value plus 2: 2 and 4 for a warning, 3 and 5 for an
	 * error.
	 */
	public static final int SEVERITY_INACTIVE_WARNING = 4;
	public static final int SEVERITY_INACTIVE_ERROR = 5;

	/**
	 * The event raised when a hardware resource is removed. It deactivates the open state events
	 * of the removed hardware (and of its children), which have the types listed here.
	 */
	public interface HardwareResourceRemoved {
		/**
		 * The value getEventType returns for a hardware-removal event.
		 */
		public static final int TYPE = 235;
		// DA card, drive, HMC, I/O port, node, UPS, storage system, storage enclosure, HA card,
		// I/O enclosure
		public static final int[] ASSOCIATE_EVTS_FOR_SET_INACTIVE = { 16, 17, 36, 52, 76, 90, 112, 188, 189, 190 };
	}

	public int getEventType();

	public int getSeverity();

	/**
	 * When the event happened.
	 */
	public Calendar getTime();

	/**
	 * The storage facility image the event is about, or null.
	 */
	public NIESSID getESSID();

	/**
	 * The number of parameters; getParameter and getFormattedParam take the same index.
	 */
	public int getParameterNum();

	/**
	 * The raw value of a parameter (an ID, a number, a name).
	 */
	public Object getParameter(int index);

	/**
	 * The display text of a parameter.
	 */
	public String getFormattedParam(int index);

	public boolean isAutoDeactivated();
}
