/*
 * Wraps one extent count with the query's success flag and code. The count is stored as given and
 * nothing checks it, so a failed query carries whatever count the caller supplied.
 */
package com.ibm.storage.ess.ni.results;

/**
 * The number of extents an array site would give with a given extent type, RAID type and sparing.
 */
public class NIQueryPredictedCapacityResultImpl extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  private int numExtents;

  public NIQueryPredictedCapacityResultImpl(boolean isSuccessful, long code, int numExtents) {
    super(isSuccessful, code);
    this.numExtents = numExtents;
  }

  public int getNumExtents() {
    return numExtents;
  }

  public String toString() {
    return super.toString() + "; numExtents: " + numExtents;
  }
}
