package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

/**
 * @see NISystemEventEvent
 */
public class NISystemEventEventImpl extends NIEventImpl implements NISystemEventEvent {
  /**
   * This is the base for NISystemEventExpiredEventImpl, which reuses its single id as the first of
   * its list.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The ID that the event is about.
   */
  private NISystemEventID id;

  /**
   * Constructs a new <code>NISystemEventEventImpl</code>.
   */
  public NISystemEventEventImpl() {
  }

  /**
   * Constructs a new <code>NISystemEventEventImpl</code> for the given <tt>ID</tt>.
   *
   * @param id The <tt>ID</tt> that the event is about.
   */
  public NISystemEventEventImpl(NISystemEventID id) {
    // The id is stored as given; no null check is made.
    this.id = id;
  }

  /**
   * Returns this event's <tt>ID</tt>.
   *
   * @return This event's <tt>ID</tt>.
   */
  public NISystemEventID getSystemEventID() {
    return id;
  }

  /**
   * Returns this event's <tt>ID</tt> as an array.
   *
   * @return An array holding this event's <tt>ID</tt>.
   */
  public NISystemEventID[] getSystemEventIDs() {
    // Builds a new one-element array on every call, so callers may alter it. A null id gives an
    // array holding null.
    return new NISystemEventID[] { id };
  }

  /**
   * Returns a <code>Class[]</code> representing the implemented event listener types.
   *
   * @return A <code>Class[]</code> representing the implemented event listener types.
   */
  public Class [] getListenerTypes() {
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
   * The system-event listener comes first, followed by the NIEventImpl types.
   */
  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISystemEventEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

}
