/*
 * Decodes an SCSI host cluster change payload into the cluster before and after the change. It
 * uses the same framing as the host change event: a byte-order flag at byte 0, the size of the
 * first structure at byte 4, the old cluster at byte 20 and the new one immediately after it. No
 * extra services are queried. Listener types are cached statically, with the cluster-changed
 * listener first.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Calendar;

public class NISCSIHostClusterChangedEventImpl extends NISCSIHostClusterEventImpl implements NISCSIHostClusterChangedEvent, NIEventExtractionConstants {
	private static final long serialVersionUID = 1L;
	private NISCSIHostCluster oldResource;
	private NISCSIHostCluster newResource;
	private static Class[] listenerTypes = null;
	
	public NISCSIHostClusterChangedEventImpl() {
		super();
	}
	
	/**
	 * Unlike the host change event, this constructor takes the old cluster first, and it stamps
	 * the event with the current time.
	 */
	public NISCSIHostClusterChangedEventImpl(final NISCSIHostCluster oldCluster, final NISCSIHostCluster newCluster) {
		oldResource = oldCluster;
		newResource = newCluster;
		date = Calendar.getInstance().getTime();
	}
	
	@Override
	public void setData(byte[] bytes) {
		NIByteArray byteArray = new NIByteArray(bytes);
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		int structureSize0 = byteArray.extractInt(4,true);
		oldResource = extractNISCSIHostCluster(byteArray,20);
		// The new cluster's offset is 20 plus the first structure's size, so a size of 200 puts it
		// at byte 220.
		newResource = extractNISCSIHostCluster( byteArray,20+structureSize0);
	}

	@Override
	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			buildListenerTypes();
		}
		return listenerTypes;
	}

	/**
	 * Builds [NISCSIHostClusterChangedEventListener, then the parent's types] and stores it in the
	 * shared static field.
	 */
	private void buildListenerTypes() {
		Class[] tmpListeners = super.getListenerTypes();
		listenerTypes = new Class[tmpListeners.length + 1];
		listenerTypes[0] = NISCSIHostClusterChangedEventListener.class;
		System.arraycopy(tmpListeners, 0, listenerTypes, 1, tmpListeners.length);
	}

	@Override
	public NISCSIHostCluster getOldResource() {
		return oldResource;
	}
	@Override
	public NISCSIHostCluster getNewResource() {
		return newResource;
	}
}
