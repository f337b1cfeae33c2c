package com.ibm.storage.ess.ni.application.results;

/**
 * The date and time of a storage image.
 */
public interface NICalendarResult extends NIResult {
}
