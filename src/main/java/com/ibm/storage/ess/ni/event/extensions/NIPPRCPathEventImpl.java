/*
 * Base for the PPRC path events, placed under the copy services base; its cached list joins the
 * path listener type to the copy services list for the subclasses.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathEventListener;

/**
 * Base of the PPRC path events.
 */
public class NIPPRCPathEventImpl extends NICopyServicesEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPathEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
