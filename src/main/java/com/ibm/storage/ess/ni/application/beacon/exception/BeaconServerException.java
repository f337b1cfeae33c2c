package com.ibm.storage.ess.ni.application.beacon.exception;

import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * Failure reported by the NI server for a beacon client request; the server exception is the
 * cause.
 */
public class BeaconServerException extends BeaconException {
  private static final long serialVersionUID = 1L;

  public BeaconServerException(NIServerException cause) {
    super(cause.getMessage());
    // super(String) sets no cause, so the server exception is attached here for stack traces and
    // getCause.
    initCause(cause);
  }
}
