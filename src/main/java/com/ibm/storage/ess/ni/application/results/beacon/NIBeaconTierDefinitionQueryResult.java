/*
 * Pairs the extent pool ID with an int array of tier numbers, adding both to the NIResult success
 * flag and code of the query.
 */
package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The tiers defined in an extent pool as the server reports them.
 */
public interface NIBeaconTierDefinitionQueryResult extends NIResult {

  NIExtentPoolID getExtentPoolID();

  /**
   * The tiers of the pool's ranks (the class of their drives), in ascending order.
   */
  int[] getTierNumbers();
}
