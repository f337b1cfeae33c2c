package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;

/**
 * NIVolumeMapQueryResult implementation.
 */
public class NIVolumeMapQueryResultImpl extends NIResultImpl implements NIVolumeMapQueryResult {
  private static final long serialVersionUID = 1L;

  public NIVolumeMapQueryResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }
}
