package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about a rank.
 */
public interface NIRankEvent extends NIEvent {
}
