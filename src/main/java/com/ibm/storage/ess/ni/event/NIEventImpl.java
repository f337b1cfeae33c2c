/*
 * Gives every event a unique id, a time and its list of receiving listener types; each subclass
 * builds its list by calling prepend on its parent's list, so all lists grow outward from the
 * one-element root array held here.
 */
package com.ibm.storage.ess.ni.event;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;

import java.util.Date;
import java.util.UUID;

/**
 * Base of every event implementation. Each subclass puts its own listener type ahead of those of
 * its parent, so getListenerTypes names every listener type that receives the event, most
 * specific first.
 */
public class NIEventImpl implements NIEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Root of every listener-type chain; an event class that does not override getListenerTypes
	 * receives exactly this one-element array.
	 */
	private static final Class[] listenerTypes = { NIEventListener.class };

	/**
	 * When the event happened; set by the constructors that take the event's data.
	 */
	protected Date date;

	/**
	 * Unique for each event, given when it is built, so it is never null.
	 */
	private final String id = UUID.randomUUID().toString();

	/**
	 * Leaves date null; the no-argument subclass constructors rely on this, so their events carry
	 * no date unless a subclass sets one.
	 */
	public NIEventImpl() {
	}

	public NIEventImpl(Date date) {
		this.date = date;
	}

	public String getID() {
		return id;
	}

	/**
	 * The base event carries no binary payload, so it ignores the data; events decoded from a
	 * record override this.
	 */
	public void setData(byte[] data) {
	}

	/**
	 * Returns the listener types of this event; the array is shared and must not be changed.
	 */
	public Class[] getListenerTypes() {
		return listenerTypes;
	}

	/**
	 * Returns a new array with listener first, followed by parentTypes.
	 */
	protected static Class[] prepend(Class listener, Class[] parentTypes) {
		// One slot longer than the parent's list: prepending L to [NIEventListener] gives [L,
		// NIEventListener], with the parent's order kept.
		Class[] types = new Class[parentTypes.length + 1];
		types[0] = listener;
		System.arraycopy(parentTypes, 0, types, 1, parentTypes.length);
		return types;
	}
}
