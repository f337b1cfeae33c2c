package com.ibm.storage.ess.ni.application.results;

/**
 * The extents and capacity of an auxiliary volume.
 */
public interface NIExtentSummaryAuxVolResult extends NIResult {}
