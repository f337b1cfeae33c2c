/*
 * Ties a list of port samples to the I/O port they were taken from; the list, success flag and
 * code are handled by the superclass. getIOPort returns the ID exactly as it was given to the
 * constructor.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.util.List;

/**
 * NIPortSamplesResult implementation.
 */
public class NIPortSamplesResultImpl extends NISamplesResultImpl implements NIPortSamplesResult {
  private static final long serialVersionUID = 1L;

  private NIIOPortID id;

  public NIPortSamplesResultImpl(NIIOPortID id, List samples, boolean success, long code) {
    super(samples, success, code);
    this.id = id;
  }

  public NIIOPortID getIOPort() {
    return id;
  }
}
