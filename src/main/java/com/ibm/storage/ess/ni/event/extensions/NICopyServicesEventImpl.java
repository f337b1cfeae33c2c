/*
 * Sits between NIEventImpl and the copy services events, adding NICopyServicesEventListener to
 * their listener lists, and offers static checks that sort a bulk record id into copy services or
 * not.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NICopyServicesEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * Base of the copy services events (FlashCopy, PPRC paths and pairs, sessions, asynchronous
 * PPRC). Copy services records reach the server inside bulk records, with record ids 200 to 204;
 * the CD records that share those bulk records have ids 205 and 206.
 */
public class NICopyServicesEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Both bounds are inclusive, so exactly five ids, 200 through 204, count as copy services
	 * records.
	 */
	private static final int FIRST_CS_EVENT_ID = 200;
	private static final int LAST_CS_EVENT_ID = 204;

	private static Class[] listenerTypes = null;

	public NICopyServicesEventImpl() {
	}

	/**
	 * Lets subclasses stamp a time through the base constructor.
	 */
	public NICopyServicesEventImpl(Date date) {
		super(date);
	}

	/**
	 * Tells whether a bulk record with this id is a copy services record.
	 */
	public static boolean isCopyServeicesEvent(int eventId) {
		return eventId >= FIRST_CS_EVENT_ID && eventId <= LAST_CS_EVENT_ID;
	}

	/**
	 * Returns the event type that the event factory builds for a copy services record id: the
	 * record id itself, or -1 for an id that is not a copy services record.
	 */
	public static int getESSNICSEventType(int eventId) {
		// Examples: 202 gives 202, while 199 and 205, a CD record id, both give -1.
		return isCopyServeicesEvent(eventId) ? eventId : -1;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NICopyServicesEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
