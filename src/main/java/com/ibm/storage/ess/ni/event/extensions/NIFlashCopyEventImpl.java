/*
 * Base for the flash copy events, placed under the copy services base. Its cached list joins the
 * flash copy listener type to the copy services list, and every flash copy subclass builds on it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyEventListener;

/**
 * Base of the flash copy events.
 */
public class NIFlashCopyEventImpl extends NICopyServicesEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFlashCopyEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
