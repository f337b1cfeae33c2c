package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventExpiredEvent;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

/**
 * @see NISystemEventExpiredEvent
 */
public class NISystemEventExpiredEventImpl extends NISystemEventEventImpl implements NISystemEventExpiredEvent {
  private static final long serialVersionUID = 1L;

  private NISystemEventID [] ids;

  /**
   * Constructs a new <code>NISystemEventExpiredEventImpl</code>.
   */
  public NISystemEventExpiredEventImpl() {
    super();
  }

  /**
   * Constructs a new <code>NISystemEventExpiredEventImpl</code> for the given <tt>ID</tt>.
   *
   * @param id The <tt>ID</tt> that the event is about.
   */
  public NISystemEventExpiredEventImpl(NISystemEventID id) {
    super(id);

    // A single id becomes a one-element list, so getSystemEventIDs and toString see it.
    ids = new NISystemEventID [] { id };
  }

  /**
   * Constructs a new <code>NISystemEventExpiredEventImpl</code> for the given <tt>ID</tt>s.
   *
   * @param ids The <tt>ID</tt>s that the event is about.
   */
  public NISystemEventExpiredEventImpl(NISystemEventID [] ids) {
    // ids must be non-null and hold at least one element, since the first goes to the superclass.
    // The array is kept as given, not copied, so later changes by the caller show here.
    super(ids[0]);
    this.ids = ids;
  }

  /**
   * Returns this event's <tt>ID</tt>.
   *
   * @return This event's <tt>ID</tt>.
   */
  public NISystemEventID getSystemEventID() {
    return super.getSystemEventID();
  }

  /**
   * Returns this event's <tt>ID</tt>s.
   *
   * @return This event's <tt>ID</tt>s.
   */
  public NISystemEventID[] getSystemEventIDs() {
    // Returns the stored array itself. It is null after the no-argument constructor.
    return ids;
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
   * The resulting order is the expired listener, then the system-event listener, then the
   * NIEventImpl types.
   */
  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISystemEventExpiredEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

  /**
   * Returns a text listing the expired event <tt>ID</tt>s.
   *
   * @return A text listing the expired event <tt>ID</tt>s.
   */
  public String toString() {
    // For ids a and b this gives "Expired Event: id = (a, b)", with no comma after the last.
    StringBuffer result = new StringBuffer();
    result.append("Expired Event: id = (");

    for (int i = 0; i < ids.length; i++) {
      result.append(ids[i]);
      if (i != ids.length - 1) {
        result.append(", ");
      }
    }
    result.append(")");

    return result.toString();
  }
}
