package com.ibm.storage.ess.ni.application.results;

/**
 * One extent of the HARD (hardware assisted resilient data) settings of a fixed block volume.
 */
public interface NIFbHARDExtent {
}
