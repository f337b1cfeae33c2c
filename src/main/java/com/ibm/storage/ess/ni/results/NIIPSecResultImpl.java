/*
 * Names the resource an IPSec request acted on, next to the base success flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIIPSecResult;

/**
 * The outcome of an IPSec request on one certificate, connection or daemon of an HMC.
 */
public class NIIPSecResultImpl extends NIResultImpl implements NIIPSecResult {
  private static final long serialVersionUID = 1L;

  private String resourceName;

  public NIIPSecResultImpl(boolean isSuccessful, long code, String resourceName) {
    super(isSuccessful, code);
    this.resourceName = resourceName;
  }

  public String getResourceName() {
    return resourceName;
  }

  public String toString() {
    // A missing name prints as null because of string concatenation.
    return super.toString() + "; resource: " + resourceName;
  }
}
