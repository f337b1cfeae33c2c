/*
 * Carries the deleted SCSI host port, either taken by the constructor along with the current time,
 * or decoded by setData from a raw record after the no-argument constructor. getListenerTypes adds
 * the deleted-port listener to the port event base's types and keeps the resulting array in a
 * field private to this class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;

/**
 * The SCSI host port was deleted; carries it as decoded from the event record.
 */
public class NISCSIHostPortDeletedEventImpl extends NISCSIHostPortEventImpl implements NISCSIHostPortDeletedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NISCSIHostPort resource;

	/**
	 * The port stays null until setData fills it.
	 */
	public NISCSIHostPortDeletedEventImpl() {
	}

	public NISCSIHostPortDeletedEventImpl(NISCSIHostPort resource) {
		date = new Date();
		this.resource = resource;
	}

	/**
	 * The byte order flag is at 0 and the record starts at 20.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		// Every later read depends on the byte order, so it must be set before the port is
		// extracted.
		ba.setBigEndian(ba.extractBooleanZeroTrue(0));
		// The third argument is false, the same as in the changed and created port events.
		resource = extractNISCSIHostPort(ba, 20, false);
	}

	public NISCSIHostPort getResourceID() {
		return resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISCSIHostPortDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
