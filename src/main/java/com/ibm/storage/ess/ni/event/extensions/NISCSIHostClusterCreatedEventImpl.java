package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Calendar;

/**
 * @see NISCSIHostClusterCreatedEvent
 */
public class NISCSIHostClusterCreatedEventImpl extends NISCSIHostClusterEventImpl implements NISCSIHostClusterCreatedEvent, NIEventExtractionConstants {
  /**
   * Each instance reads its cluster from a 597-byte record that starts at byte 20 of the raw data.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The <tt>NISCSIHostCluster</tt> that the event is about.
   */
  private NISCSIHostCluster resource;

  /**
   * Empty constructor.
   */
  public NISCSIHostClusterCreatedEventImpl() {
  }

  /**
   * Constructs a new <code>NISCSIHostClusterCreatedEvent</code> for the given cluster.
   *
   * @param resource The cluster that the event is about.
   */
  public NISCSIHostClusterCreatedEventImpl(NISCSIHostCluster resource) {
    // The no-argument constructor leaves the cluster null until setData fills it. This one also
    // stamps the inherited date with the current time.
    this.resource = resource;

    // set the event time to now
    this.date = Calendar.getInstance().getTime();
  }

  /**
   * Sets the data the event is to hold from the raw event bytes.
   */
  @Override
  public void setData(byte [] data) {
    NIByteArray ba = new NIByteArray(data);
    // set the endian before any extraction
    ba.setBigEndian(ba.extractBooleanZeroTrue(0));
    // The last field read ends 593 bytes into the record, so the data must reach byte 613.
    resource = extractNISCSIHostCluster(ba, 20);
  }

  /**
   * Returns the cluster this event is about.
   *
   * @return The cluster this event is about.
   */
  @Override
  public NISCSIHostCluster getResourceID() {
    return resource;
  }

  /**
   * Returns a <code>Class[]</code> representing the implemented event listener types.
   *
   * @return A <code>Class[]</code> representing the implemented event listener types.
   */
  @Override
  public Class [] getListenerTypes() {
    // Returns the shared static array, so callers must not modify it.
    if (listenerTypes == null) { // lazy init
      buildListenerTypes();
    }
    return listenerTypes;
  }

  /**
   * Listener types of this event, built lazily from the inherited set.
   */
  private static Class [] listenerTypes = null;

  /**
   * This listener goes at index 0, followed by the inherited types. With two inherited types the
   * result has three entries.
   */
  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterCreatedEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

}
