/*
 * Reports changed volume serial numbers as one list. It does not override getListenerTypes, so its
 * listener types are exactly the volume event's.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeSerialChangedEvent;

import java.util.Date;
import java.util.Vector;

/**
 * The serial numbers of volumes changed; carries one volume serial descriptor per volume.
 */
public class NIVolumeSerialChangedEventImpl extends NIVolumeEventImpl implements NIVolumeSerialChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The empty Vector is replaced by whatever the constructor receives, even null.
	 */
	private Vector volumeSerialList = new Vector();

	public NIVolumeSerialChangedEventImpl(Vector volumeSerialList) {
		date = new Date();
		// Keeps the caller's Vector itself, so later changes to it show through
		// getVolumeSerialList.
		this.volumeSerialList = volumeSerialList;
	}

	public Vector getVolumeSerialList() {
		return volumeSerialList;
	}
}
