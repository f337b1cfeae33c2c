/*
 * Maps an event record type to a new, empty event object that the caller then fills. Every call
 * returns a fresh instance, and all CD record types share one event class.
 */
package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAsyncPPRCEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NICDEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISessionEventImpl;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Builds the empty event object for an event record type; the caller then gives it the record's
 * data. Copy services records 200 to 204 are, in order, flash copy, PPRC path, PPRC pair, session
 * and asynchronous PPRC records; 205 and 206 are CD records. Get one from NIEventFactoryBuilder.
 */
public class NIEventFactory
{
	/**
	 * Package-private, so other packages can reach the factory only through NIEventFactoryBuilder.
	 */
	NIEventFactory()
	{
	}

	/**
	 * @return a new event for the type
	 * @throws NIUnsupportedException for a type no event is built for, such as -1
	 */
	public NIEventImpl createNIEventImplInstance(NIEventType type) throws NIUnsupportedException
	{
		// The id is matched as trimmed text, so " 201 " still gives the PPRC path event. A null id
		// becomes the text "null" and falls to the default case.
		switch (String.valueOf(type.getID()).trim())
		{
			case "200":
				return new NIFlashCopyEventImpl();
			case "201":
				return new NIPPRCPathEventImpl();
			case "202":
				return new NIPPRCPairEventImpl();
			case "203":
				return new NISessionEventImpl();
			case "204":
				return new NIAsyncPPRCEventImpl();
			// Both CD record types build the same event class.
			case "205":
			case "206":
				return new NICDEventImpl();
			default:
				// Covers -1 and every other id not listed, including blank text.
				throw new NIUnsupportedException("No event is built for event type " + type.getID());
		}
	}
}
