/*
 * Adds an untyped sample list to the base flag and code. Subclasses name what was sampled and may
 * change how server answers combine.
 */
package com.ibm.storage.ess.ni.results;

import java.util.List;

/**
 * Base of the sample query results: the samples found and the status of the query.
 */
public class NISamplesResultImpl extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  private List samples;

  public NISamplesResultImpl(List samples, boolean success, long code) {
    super(success, code);
    this.samples = samples;
  }

  public List getSamples() {
    return samples;
  }
}
