package com.ibm.storage.ess.ni.application.event;

import java.util.EventListener;

/**
 * The root of all event listener types; listening for it means listening for every event.
 */
public interface NIEventListener extends EventListener {
}
