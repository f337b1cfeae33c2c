package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the ess agent status changed event.
 */
public interface NIEssAgentStatusChangedEventListener extends NIEventListener {
}
