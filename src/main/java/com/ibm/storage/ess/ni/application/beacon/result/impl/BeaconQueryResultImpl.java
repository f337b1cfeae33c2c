/*
 * Adapts a server config query result and may name the storage image it found. toString prefers
 * that image. Without one, toString falls back to the wrapped result, as for a failed query.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * One storage image found by a query, or the failed query itself (no image).
 */
public class BeaconQueryResultImpl extends BeaconResultImpl {
  private static final long serialVersionUID = 1L;

  private NIESSID essID;

  public BeaconQueryResultImpl(NIConfigQueryResult result) {
    super(result);
  }

  public BeaconQueryResultImpl(NIConfigQueryResult result, NIESSID essID) {
    super(result);
    this.essID = essID;
  }

  public String toString() {
    // With no image, the text of the wrapped result is used.
    return essID != null ? essID.toString() : super.toString();
  }
}
