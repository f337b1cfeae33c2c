/*
 * Turns one byte record into the old and new storage images that the getters return; its listener
 * list puts NIESSChangedEventListener ahead of the list NIESSEventImpl returns, built once and
 * cached.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;

/**
 * The storage image changed; carries it before and after the change, decoded from one record that
 * holds the old and the new storage image.
 */
public class NIESSChangedEventImpl extends NIESSEventImpl implements NIESSChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIESS oldResource;
	private NIESS newResource;

	/**
	 * Leaves both resources and date null until setData fills the resources; setData itself does
	 * not set the date.
	 */
	public NIESSChangedEventImpl() {
	}

	public NIESSChangedEventImpl(NIESS oldResource, NIESS newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	/**
	 * The byte order flag is at 0 and the length of the old record at 4; the old record starts
	 * at 20 and the new one right after it.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		// The byte order is set before any multi-byte read, so the length and both images are read
		// in the record's own order.
		ba.setBigEndian(ba.extractBooleanZeroTrue(0));
		int oldLength = ba.extractInt(4, true);
		oldResource = extractNIESS(ba, 20, false);
		// The new image's offset follows from the old length: with oldLength 120 the old image
		// spans bytes 20 to 139 and the new one starts at 140.
		newResource = extractNIESS(ba, 20 + oldLength, false);
	}

	public NIESS getOldResource() {
		return oldResource;
	}

	public NIESS getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIESSChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
