package com.ibm.storage.ess.ni.application.event;

import java.util.EventListener;

/**
 * The root of all event listener types; listening for it means listening for every event. A
 * listener listens for the types of the listener interfaces its class implements, and is handed
 * each event of those types the client receives.
 */
public interface NIEventListener extends EventListener {
	/**
	 * Called, on the client's event delivery thread, with an event of a type listened for.
	 */
	public void handleEvent(NIEvent event);
}
