package com.ibm.storage.ess.ni.application.results;

/**
 * The extents an auxiliary volume has on each rank.
 */
public interface NIQueryRankExtentsAuxVolResult extends NIResult {}
