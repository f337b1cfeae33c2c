/*
 * Carries the encryption groups named by a creation event, filled in by setData from a binary
 * record rather than through a constructor. setData must run before getResources, which otherwise
 * returns null. getListenerTypes builds this class's listener list once and returns it from its
 * cache on every later call.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * The encryption groups were created; carries them as decoded from the event record.
 */
public class NIEncryptionGroupCreatedEventImpl extends NIEncryptionGroupEventImpl implements NIEncryptionGroupCreatedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Private and static, so this cache is held by the class, shared by all its instances and
	 * separate from the parent's cache.
	 */
	private static Class[] listenerTypes = null;

	private NIEncryptionGroup[] resources;

	public NIEncryptionGroupCreatedEventImpl() {
	}

	/**
	 * The byte order flag is at 0 and the record starts at 20.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		boolean bigEndian = ba.extractBooleanZeroTrue(0);
		// The order must be set on ba before any multi-byte read, and the same flag is passed on
		// so that the groups are decoded with it too.
		ba.setBigEndian(bigEndian);
		resources = extractNIEncryptionGroup(ba, 20, bigEndian);
	}

	public NIEncryptionGroup[] getResources() {
		return resources;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			// super.getListenerTypes() fills the parent's list first; prepend combines it with
			// this class's listener type.
			listenerTypes = prepend(NIEncryptionGroupCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
