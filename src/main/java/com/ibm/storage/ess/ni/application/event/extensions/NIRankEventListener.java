package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every rank event.
 */
public interface NIRankEventListener extends NIEventListener {
}
