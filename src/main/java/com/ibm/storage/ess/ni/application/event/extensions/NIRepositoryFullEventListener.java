package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the repository full event.
 */
public interface NIRepositoryFullEventListener extends NIEventListener {
}
