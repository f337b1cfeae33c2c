/*
 * The serializable base of the beacon results, forwarding isSuccessful, getCode and toString to
 * the server result it wraps.
 */
package com.ibm.storage.ess.ni.application.beacon.result.impl;

import com.ibm.storage.ess.ni.application.beacon.result.BeaconResult;
import com.ibm.storage.ess.ni.application.results.NIResult;

import java.io.Serializable;

/**
 * Base of the beacon client results: the server's result they wrap.
 */
class BeaconResultImpl implements BeaconResult, Serializable {
  private static final long serialVersionUID = 1L;

  private NIResult result;

  BeaconResultImpl(NIResult result) {
    this.result = result;
  }

  public boolean isSuccessful() {
    // A null wrapped result makes this throw NullPointerException.
    return result.isSuccessful();
  }

  public int getCode() {
    return result.getCode();
  }

  public String toString() {
    // String.valueOf gives "null" here instead of throwing.
    return String.valueOf(result);
  }
}
