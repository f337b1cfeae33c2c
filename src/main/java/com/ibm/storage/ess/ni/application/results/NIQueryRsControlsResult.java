/*
 * Adds one int control value to the success flag and code kept by NIResultImpl, and appends it to
 * the inherited text form.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The value of a resource manager control of a storage image (-1 when unknown).
 */
public class NIQueryRsControlsResult extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  private int rsControlValue;

  public NIQueryRsControlsResult(boolean isSuccessful, long code, int rsControlValue) {
    super(isSuccessful, code);
    this.rsControlValue = rsControlValue;
  }

  public int getRsControlValue() {
    return rsControlValue;
  }

  public String toString() {
    // Puts the superclass text first, so a log line shows the outcome before the value.
    return super.toString() + "; rsControlValue: " + rsControlValue;
  }
}
