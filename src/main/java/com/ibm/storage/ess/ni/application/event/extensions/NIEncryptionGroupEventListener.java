package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every encryption group event.
 */
public interface NIEncryptionGroupEventListener extends NIEventListener {
}
