/*
 * Records an old severity, a new severity and a reason for a system event identified by its ID.
 * getListenerTypes adds the severity listener to the system event base's types once per class, and
 * toString prints all three numbers.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventSeverityChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventSeverityChangedEventListener;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

/**
 * The severity of a system event changed. Severities: 0 unknown, 1 info, 2 warning, 3 error, 4
 * inactive warning, 5 inactive error; -1 stands for an old severity that is not known. The reason
 * is 2 when the event was deactivated automatically, and 0 when none is given.
 */
public class NISystemEventSeverityChangedEventImpl extends NISystemEventEventImpl implements NISystemEventSeverityChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private int oldSeverity;
	private int newSeverity;
	private int reason;

	/**
	 * Leaves both severities and the reason at 0.
	 */
	public NISystemEventSeverityChangedEventImpl() {
	}

	public NISystemEventSeverityChangedEventImpl(NISystemEventID id, int oldSeverity, int newSeverity) {
		// Uses 0 as the reason, which the class comment reads as no reason given.
		this(id, oldSeverity, newSeverity, 0);
	}

	public NISystemEventSeverityChangedEventImpl(NISystemEventID id, int oldSeverity, int newSeverity, int reason) {
		super(id);
		this.oldSeverity = oldSeverity;
		this.newSeverity = newSeverity;
		this.reason = reason;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISystemEventSeverityChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}

	public String toString() {
		// For example, ID X going from 1 to 3 with no reason prints "Severity Changed Event: id =
		// X, severity 1 -> 3, reason 0".
		return "Severity Changed Event: id = " + getSystemEventID() + ", severity " + oldSeverity + " -> "
				+ newSeverity + ", reason " + reason;
	}
}
