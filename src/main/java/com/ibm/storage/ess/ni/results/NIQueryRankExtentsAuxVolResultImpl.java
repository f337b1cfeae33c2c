package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;

/**
 * NIQueryRankExtentsAuxVolResult implementation.
 */
public class NIQueryRankExtentsAuxVolResultImpl extends
    NIResultImpl implements NIQueryRankExtentsAuxVolResult {
  private static final long serialVersionUID = 1L;

  public NIQueryRankExtentsAuxVolResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }
}
