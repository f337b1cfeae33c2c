/*
 * Lists the tier numbers defined for one extent pool, next to the base success flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.Arrays;

/**
 * The tiers of an extent pool.
 */
public class NIBeaconTierDefinitionQueryResultImpl extends NIResultImpl
    implements NIBeaconTierDefinitionQueryResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID pool;
  private int[] tiers;

  public NIBeaconTierDefinitionQueryResultImpl(NIExtentPoolID pool, int[] tiers, boolean isSuccessful,
      long code) {
    super(isSuccessful, code);
    this.pool = pool;
    // A null array becomes an empty one, so getTierNumbers and toString never see null; a non-null
    // array is kept by reference, so later changes by the caller show through.
    this.tiers = (tiers == null) ? new int[0] : tiers;
  }

  public NIExtentPoolID getExtentPoolID() {
    return pool;
  }

  /**
   * Returns the stored array itself, so changing it changes this result.
   */
  public int[] getTierNumbers() {
    return tiers;
  }

  public String toString() {
    return "NIBeaconTierDefinitionQueryResult: [ pool = " + pool + ", tiers = " + Arrays.toString(tiers)
        + "; " + super.toString() + " ]";
  }
}
