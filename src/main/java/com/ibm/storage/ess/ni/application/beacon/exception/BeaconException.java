/*
 * A checked exception carrying only a message, thrown when a beacon client request fails.
 */
package com.ibm.storage.ess.ni.application.beacon.exception;

/**
 * Failure of a beacon client request.
 */
public class BeaconException extends Exception {
  private static final long serialVersionUID = 1L;

  public BeaconException(String message) {
    super(message);
  }
}
