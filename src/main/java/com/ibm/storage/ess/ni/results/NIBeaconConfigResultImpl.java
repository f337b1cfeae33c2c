/*
 * Gives the base config result, which holds the affected resource, success flag and code, the
 * beacon result type; it adds no state or behavior.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The outcome of a beacon assign, unassign or reset request for a volume or an extent pool.
 */
public class NIBeaconConfigResultImpl extends NIConfigResultImpl implements NIBeaconConfigResult {
  private static final long serialVersionUID = 1L;

  public NIBeaconConfigResultImpl(NIResourceID resource, boolean isSuccessful, long code) {
    super(resource, isSuccessful, code);
  }
}
