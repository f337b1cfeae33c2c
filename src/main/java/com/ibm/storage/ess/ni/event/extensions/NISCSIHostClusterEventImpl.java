/*
 * Provides the shared base for host-cluster events: a lazily built listener-type list shared by
 * the whole class, and a decoder that turns one raw host-cluster record into an NISCSIHostCluster.
 * The created and deleted event classes call extractNISCSIHostCluster from setData only after
 * setting the byte order, so the NIByteArray endianness must be fixed before this decoding runs.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

public class NISCSIHostClusterEventImpl extends NIEventImpl implements NISCSIHostClusterEvent, NIEventExtractionConstants {
  private static final long serialVersionUID = 1L;

  /**
   * Returns a <code>Class[]</code> representing the implemented event listener types.
   *
   * @return A <code>Class[]</code> representing the implemented event listener types.
   */
  @Override
  public Class [] getListenerTypes() {
    // The array is static, so the first call from any instance builds it and every later instance
    // reuses it.
    if (listenerTypes == null) {
      buildListenerTypes();
    }
    return listenerTypes;
  }

  /**
   * Listener types of this event, built lazily from the inherited set.
   */
  private static Class [] listenerTypes = null;

  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    // This event's own listener goes first, followed by the inherited ones; a parent list of 2
    // types yields 3.
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

  /**
   * Reads fixed-width fields at positions relative to offset, with cursor moving past each field,
   * including the ones it skips; the record spans 597 bytes.
   */
  protected NISCSIHostCluster extractNISCSIHostCluster(NIByteArray nibyte, int offset) {
    NISCSIHostClusterID id = null;
    NISCSIHostClusterPhantomID phantomID = null;
    int cursor = 0;

    // reference id
    String essIDStr = nibyte.extractString(offset + cursor, 18);
    NIESSID essID = new NIESSID(essIDStr);
    cursor += 18;

    int i = nibyte.extractInt(offset + cursor);
    phantomID = new NISCSIHostClusterPhantomID(essID, i);
    cursor += 4;

    // fields not needed for the cluster
    cursor += 17;
    cursor += 33;
    cursor += 257;
    cursor += 17;
    cursor += 4;

    int firstValue = nibyte.extractInt(offset + cursor);
    cursor += 4;

    int secondValue = nibyte.extractInt(offset + cursor);
    cursor += 4;

    cursor += 43;
    cursor += 4;

    // Volume Group
    i = nibyte.extractInt(offset + cursor);
    NIVolumeGroupID nivolgroupid = new NIVolumeGroupID(essID, i);
    cursor += 4;

    // fields not needed for the cluster
    cursor += 97;
    cursor += 4;
    cursor += 4;
    cursor += 4;
    cursor += 9;
    cursor += 33;

    // Name
    String name = nibyte.extractString(offset + cursor, 33, "utf-8");
    id = new NISCSIHostClusterID(essID, name);
    cursor += 33;

    cursor += 4;

    // The int read at 354 is passed ahead of the one read at 350; the name read at 560 forms the
    // cluster ID, and the int at 18 forms the phantom ID.
    return new NISCSIHostClusterImpl(id, phantomID, nivolgroupid, secondValue, firstValue);
  }
}
