/*
 * Carries the deleted SCSI host, set in one of two ways: the one-argument constructor takes it and
 * stamps the current time, or the no-argument constructor is followed by setData, which decodes it
 * from a raw record. getResourceID returns whichever value was set last. getListenerTypes adds the
 * deleted-host listener to the host event's list once per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;

/**
 * The SCSI host was deleted; carries it as decoded from the event record.
 */
public class NISCSIHostDeletedEventImpl extends NISCSIHostEventImpl implements NISCSIHostDeletedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Private to this class, so it holds only this class's list and does not share a cache with
	 * the host event base; it stays null until the first getListenerTypes call.
	 */
	private static Class[] listenerTypes = null;

	private NISCSIHost resource;

	/**
	 * Leaves the host null until setData fills it.
	 */
	public NISCSIHostDeletedEventImpl() {
	}

	public NISCSIHostDeletedEventImpl(NISCSIHost resource) {
		date = new Date();
		this.resource = resource;
	}

	/**
	 * The byte order flag is at 0 and the record starts at 20.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		// The byte order must be set before the host is extracted, because every later multi-byte
		// read uses it.
		ba.setBigEndian(ba.extractBooleanZeroTrue(0));
		resource = extractNISCSIHost(ba, 20);
	}

	public NISCSIHost getResourceID() {
		return resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISCSIHostDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
