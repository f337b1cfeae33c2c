package com.ibm.storage.ess.ni.application.results;

/**
 * The extent usage of the virtual ranks.
 */
public interface NIExtentUsageVRResult extends NIResult {}
