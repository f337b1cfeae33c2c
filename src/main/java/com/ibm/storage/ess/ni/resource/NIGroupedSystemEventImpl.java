/*
 * Extends a system event with the components it applies to and a count of the sub-events grouped
 * under it. The first four arguments go unchanged to the NISystemEventImpl constructor.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIGroupedSystemEvent;

/**
 * NIGroupedSystemEventImpl is the implementation of NIGroupedSystemEvent.
 */
public class NIGroupedSystemEventImpl extends NISystemEventImpl implements NIGroupedSystemEvent {

	private static final long serialVersionUID = 1L;

	private Object[] supportedComponents;
	private int numberOfSubEvents;

	public NIGroupedSystemEventImpl(int eventType, int severity, Object[] parameters, String[] formattedParams,
			Object[] supportedComponents, int numberOfSubEvents) {
		super(eventType, severity, parameters, formattedParams);
		this.supportedComponents = supportedComponents;
		this.numberOfSubEvents = numberOfSubEvents;
	}

	public Object[] getSupportedComponents() {
		// Returns the array it was given, not a copy, so changes made through it show in this
		// event.
		return supportedComponents;
	}

	public int getNumberOfSubEvents() {
		return numberOfSubEvents;
	}
}
