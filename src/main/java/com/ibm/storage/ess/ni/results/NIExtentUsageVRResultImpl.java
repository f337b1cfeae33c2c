package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;

/**
 * NIExtentUsageVRResult implementation.
 */
public class NIExtentUsageVRResultImpl extends NIResultImpl implements NIExtentUsageVRResult {
  private static final long serialVersionUID = 1L;

  public NIExtentUsageVRResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }
}
