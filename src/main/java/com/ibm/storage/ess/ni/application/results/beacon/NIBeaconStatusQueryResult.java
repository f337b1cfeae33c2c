package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The assign status of a volume or of extents as the server reports it.
 */
public interface NIBeaconStatusQueryResult extends NIResult {
}
