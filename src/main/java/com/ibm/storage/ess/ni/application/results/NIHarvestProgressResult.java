package com.ibm.storage.ess.ni.application.results;

/**
 * The progress of a data harvest on a storage image.
 */
public interface NIHarvestProgressResult extends NIResult {
}
