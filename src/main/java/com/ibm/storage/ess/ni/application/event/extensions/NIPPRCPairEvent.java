package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about a PPRC pair relationship.
 */
public interface NIPPRCPairEvent extends NIEvent {
}
