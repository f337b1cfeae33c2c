/*
 * Adds the storage image ID to a sample list and overrides combine, so the first non-null answer
 * wins regardless of success.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISystemSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.List;

/**
 * NISystemSamplesResult implementation.
 */
public class NISystemSamplesResultImpl extends NISamplesResultImpl implements NISystemSamplesResult {
  private static final long serialVersionUID = 1L;

  private NIESSID id;

  public NISystemSamplesResultImpl(NIESSID id, List samples, boolean success, long code) {
    super(samples, success, code);
    this.id = id;
  }

  public NIESSID getESSID() {
    return id;
  }

  /**
   * The samples are kept by HMC1 alone, which is the only one asked: its answer is the result.
   */
  public Object combine(Object[] results) {
    // Unlike NIResultImpl.combine, a failed answer does not take precedence, e.g. [null, ok,
    // failed] gives ok. An all-null or empty input gives null.
    for (int i = 0; i < results.length; i++) {
      if (results[i] != null) {
        return results[i];
      }
    }
    return null;
  }
}
