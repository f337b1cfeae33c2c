/*
 * Pairs the list of samples for one extent pool with that pool's ID. The samples, success flag and
 * code go to the samples base result, and the ID is kept here for its getter.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPoolSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.List;

/**
 * NIPoolSamplesResult implementation.
 */
public class NIPoolSamplesResultImpl extends NISamplesResultImpl implements NIPoolSamplesResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID id;

  public NIPoolSamplesResultImpl(NIExtentPoolID id, List samples, boolean success, long code) {
    super(samples, success, code);
    this.id = id;
  }

  public NIExtentPoolID getExtentPoolID() {
    return id;
  }
}
