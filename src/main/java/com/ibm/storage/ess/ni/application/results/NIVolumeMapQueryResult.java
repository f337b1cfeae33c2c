package com.ibm.storage.ess.ni.application.results;

/**
 * The host mappings of volumes.
 */
public interface NIVolumeMapQueryResult extends NIResult {}
