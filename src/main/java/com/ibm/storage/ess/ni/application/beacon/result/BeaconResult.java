/*
 * The common success flag and code shared by every beacon result interface.
 */
package com.ibm.storage.ess.ni.application.beacon.result;

/**
 * The outcome of a beacon client request: whether it succeeded and the NI result code.
 */
public interface BeaconResult {

  boolean isSuccessful();

  int getCode();
}
