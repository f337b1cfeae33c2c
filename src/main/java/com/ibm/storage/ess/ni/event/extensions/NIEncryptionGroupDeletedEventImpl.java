/*
 * Carries the encryption groups named by a deletion event, decoded by setData from the same record
 * layout the creation event uses. getResources stays null until setData has run. getListenerTypes
 * caches a per-class list made by prepend from this event's listener type and the parent's list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * The encryption groups were deleted; carries them as decoded from the event record.
 */
public class NIEncryptionGroupDeletedEventImpl extends NIEncryptionGroupEventImpl implements NIEncryptionGroupDeletedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first getListenerTypes call; it is static, so the list is built once for the
	 * class, not once per event.
	 */
	private static Class[] listenerTypes = null;

	private NIEncryptionGroup[] resources;

	public NIEncryptionGroupDeletedEventImpl() {
	}

	/**
	 * The byte order flag is at 0 and the record starts at 20.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		boolean bigEndian = ba.extractBooleanZeroTrue(0);
		// The byte order is set before the extraction so that every multi-byte value in the record
		// is read with the order the flag gives.
		ba.setBigEndian(bigEndian);
		resources = extractNIEncryptionGroup(ba, 20, bigEndian);
	}

	public NIEncryptionGroup[] getResources() {
		return resources;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEncryptionGroupDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
