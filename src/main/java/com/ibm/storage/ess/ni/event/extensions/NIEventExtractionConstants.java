package com.ibm.storage.ess.ni.event.extensions;

/**
 * Implemented by the events that decode their data from binary event records.
 */
public interface NIEventExtractionConstants {
}
