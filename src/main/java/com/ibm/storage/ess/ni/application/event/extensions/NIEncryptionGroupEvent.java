package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about encryption groups.
 */
public interface NIEncryptionGroupEvent extends NIEvent {
}
