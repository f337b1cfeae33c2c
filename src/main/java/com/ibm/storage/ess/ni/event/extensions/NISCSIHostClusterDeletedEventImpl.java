package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Calendar;

/**
 * @see NISCSIHostClusterDeletedEvent
 */
public class NISCSIHostClusterDeletedEventImpl extends NISCSIHostClusterEventImpl implements NISCSIHostClusterDeletedEvent, NIEventExtractionConstants {
  /**
   * The record layout and offset match the created event: 597 bytes starting at byte 20.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The <tt>NISCSIHostCluster</tt> that the event is about.
   */
  private NISCSIHostCluster resource;

  /**
   * Empty constructor.
   */
  public NISCSIHostClusterDeletedEventImpl() {
  }

  /**
   * Constructs a new <code>NISCSIHostClusterDeletedEvent</code> for the given cluster.
   *
   * @param resource The cluster that the event is about.
   */
  public NISCSIHostClusterDeletedEventImpl(NISCSIHostCluster resource) {
    // The cluster stays null after the no-argument constructor until setData runs. This
    // constructor also sets the inherited date to the current time.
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
    // The byte order must already be set here, because every int in the record is read with it.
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
    // The same array is returned on every call and is shared by all instances.
    if (listenerTypes == null) {
      buildListenerTypes();
    }
    return listenerTypes;
  }

  /**
   * Listener types of this event, built lazily from the inherited set.
   */
  private static Class [] listenerTypes = null;

  /**
   * Puts the deleted-event listener first, then copies the types from NISCSIHostClusterEventImpl
   * after it.
   */
  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterDeletedEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }
}
