package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for the CD event.
 */
public interface NICDEventListener extends NIEventListener {
}
