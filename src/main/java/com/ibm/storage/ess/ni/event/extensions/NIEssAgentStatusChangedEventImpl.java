/*
 * Marks a change in agent status; it carries no data of its own beyond the base event. Its only
 * behaviour is the listener list, built once by prepend from its own listener type and the base
 * event's list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEssAgentStatusChangedEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The ess agent status changed event.
 */
public class NIEssAgentStatusChangedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Cache for this class alone; the parent keeps its own list in a separate field.
	 */
	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEssAgentStatusChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
