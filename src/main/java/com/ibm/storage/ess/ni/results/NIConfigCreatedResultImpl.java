/*
 * Marks a per-resource config result as coming from a create request; the resource, success flag
 * and code all live in the base class.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Result of a create request for one resource.
 */
public class NIConfigCreatedResultImpl extends NIConfigResultImpl implements NIConfigCreatedResult {
  private static final long serialVersionUID = 1L;

  public NIConfigCreatedResultImpl(NIResourceID resource, boolean isSuccessful, long code) {
    super(resource, isSuccessful, code);
  }
}
