/*
 * Holds the SCSI host port before and after a change. Both are set either by the two-argument
 * constructor, which also stamps the current time, or by setData, which decodes both from one
 * record after the no-argument constructor. getListenerTypes adds the changed-port listener to the
 * types of the port event base and builds that array once per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;

/**
 * The SCSI host port changed; carries it before and after the change, decoded from one record that
 * holds the old and the new SCSI host port.
 */
public class NISCSIHostPortChangedEventImpl extends NISCSIHostPortEventImpl implements NISCSIHostPortChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NISCSIHostPort oldResource;
	private NISCSIHostPort newResource;

	/**
	 * Both ports stay null until setData runs.
	 */
	public NISCSIHostPortChangedEventImpl() {
	}

	public NISCSIHostPortChangedEventImpl(NISCSIHostPort oldResource, NISCSIHostPort newResource) {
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
		// The byte order is set first, because the length read next and both port extractions
		// depend on it.
		ba.setBigEndian(ba.extractBooleanZeroTrue(0));
		// The old record's length is the only thing that locates the new record; for example, a
		// length of 60 puts the old port at 20 and the new one at 80.
		int oldLength = ba.extractInt(4, true);
		// Both extractions pass false as the third argument, the same as the created and deleted
		// port events.
		oldResource = extractNISCSIHostPort(ba, 20, false);
		newResource = extractNISCSIHostPort(ba, 20 + oldLength, false);
	}

	public NISCSIHostPort getOldResource() {
		return oldResource;
	}

	public NISCSIHostPort getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISCSIHostPortChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
