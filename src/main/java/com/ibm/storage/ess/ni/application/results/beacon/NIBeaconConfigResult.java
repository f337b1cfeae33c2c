package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The outcome of a beacon assign, unassign or reset request on the server.
 */
public interface NIBeaconConfigResult extends NIResult {
}
