package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every m array event.
 */
public interface NIMArrayEventListener extends NIEventListener {
}
