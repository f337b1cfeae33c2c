package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the m array changed event.
 */
public interface NIMArrayChangedEventListener extends NIMArrayEventListener {
}
