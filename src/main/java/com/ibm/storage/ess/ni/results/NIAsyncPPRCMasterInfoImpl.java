/*
 * Carries only the base success flag and code; it adds no fields of its own.
 */
package com.ibm.storage.ess.ni.results;

/**
 * The state of a Global Mirror (asynchronous PPRC) master as a result.
 */
public class NIAsyncPPRCMasterInfoImpl extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  public NIAsyncPPRCMasterInfoImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }
}
