package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;

/**
 * NIExtentSummaryAuxVolResult implementation.
 */
public class NIExtentSummaryAuxVolResultImpl extends
    NIResultImpl implements NIExtentSummaryAuxVolResult {
  private static final long serialVersionUID = 1L;

  public NIExtentSummaryAuxVolResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }
}
