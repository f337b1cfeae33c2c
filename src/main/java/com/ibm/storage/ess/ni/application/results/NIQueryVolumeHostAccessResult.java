package com.ibm.storage.ess.ni.application.results;

/**
 * The host access of volumes.
 */
public interface NIQueryVolumeHostAccessResult extends NIResult {}
