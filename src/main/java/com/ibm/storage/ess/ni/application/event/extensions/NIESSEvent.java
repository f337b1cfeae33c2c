package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about a storage image (ESS).
 */
public interface NIESSEvent extends NIEvent {
}
