package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the CL event.
 */
public interface NICLEventListener extends NIEventListener {
}
