package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about an extent pool.
 */
public interface NIExtentPoolEvent extends NIEvent {
}
