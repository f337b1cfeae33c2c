/*
 * Gives only the spare count as an int, with the per-resource outcome of NIConfigResult.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The predicted spares of a RAID array.
 */
public interface NIMArrayPredictResult extends NIConfigResult {

  int getNumSpares();
}
