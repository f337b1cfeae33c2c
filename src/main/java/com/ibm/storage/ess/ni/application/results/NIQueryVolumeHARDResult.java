package com.ibm.storage.ess.ni.application.results;

/**
 * The HARD (hardware assisted resilient data) settings of volumes.
 */
public interface NIQueryVolumeHARDResult extends NIResult {}
