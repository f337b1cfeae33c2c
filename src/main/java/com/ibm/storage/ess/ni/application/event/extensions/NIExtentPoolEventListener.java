package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every extent pool event.
 */
public interface NIExtentPoolEventListener extends NIEventListener {
}
