/*
 * Turns one byte record into the encryption groups before and after a change, kept as two arrays
 * for the getters; its listener list puts NIEncryptionGroupChangedEventListener ahead of the list
 * NIEncryptionGroupEventImpl returns.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * The encryption groups changed; carries them before and after the change, decoded from one record that
 * holds the old and the new encryption groups.
 */
public class NIEncryptionGroupChangedEventImpl extends NIEncryptionGroupEventImpl implements NIEncryptionGroupChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIEncryptionGroup[] oldResources;
	private NIEncryptionGroup[] newResources;

	/**
	 * Both arrays stay null, and date stays unset, until setData decodes a record; setData does
	 * not set a date.
	 */
	public NIEncryptionGroupChangedEventImpl() {
	}

	/**
	 * The byte order flag is at 0 and the length of the old record at 4; the old record starts
	 * at 20 and the new one right after it.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		// The flag is kept in a local because it is both applied to the reader and handed to each
		// group extraction.
		boolean bigEndian = ba.extractBooleanZeroTrue(0);
		ba.setBigEndian(bigEndian);
		int oldLength = ba.extractInt(4, true);
		oldResources = extractNIEncryptionGroup(ba, 20, bigEndian);
		// The new groups start right after the old ones: with oldLength 64 the old groups span
		// bytes 20 to 83 and the new groups begin at 84.
		newResources = extractNIEncryptionGroup(ba, 20 + oldLength, bigEndian);
	}

	public NIEncryptionGroup[] getOldResources() {
		return oldResources;
	}

	public NIEncryptionGroup[] getNewResources() {
		return newResources;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEncryptionGroupChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
