package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The tiers defined in an extent pool as the server reports them.
 */
public interface NIBeaconTierDefinitionQueryResult extends NIResult {
}
