package com.ibm.storage.ess.ni.application.results;

/**
 * The progress of a data harvest on a storage image.
 */
public interface NIHarvestProgressResult extends NIResult {

	/**
	 * How much of the harvest is done, in percent.
	 */
	int getPercentComplete();
}
