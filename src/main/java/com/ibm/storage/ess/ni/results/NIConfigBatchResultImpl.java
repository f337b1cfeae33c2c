/*
 * Adds to the per-resource config result one retry flag, set at construction and printed by
 * toString after the base text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Result for one resource of a batch request. A batch the server could not run as a whole asks
 * through needsReTry that its resources be sent again one by one.
 */
public class NIConfigBatchResultImpl extends NIConfigResultImpl {
  private static final long serialVersionUID = 1L;

  /**
   * True asks the caller to send this resource again on its own.
   */
  private boolean reTry;

  public NIConfigBatchResultImpl(NIResourceID resource, boolean isSuccessful, long code,
      boolean needsReTry) {
    super(resource, isSuccessful, code);
    this.reTry = needsReTry;
  }

  public boolean needsReTry() {
    return reTry;
  }

  public String toString() {
    return super.toString() + "; needsReTry: " + reTry;
  }
}
