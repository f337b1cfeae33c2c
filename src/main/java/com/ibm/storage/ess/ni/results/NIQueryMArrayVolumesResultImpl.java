/*
 * Holds the volumes found on one mArray, together with that mArray's ID and the query status kept
 * by the superclass.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryMArrayVolumesResult;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;

import java.util.List;

/**
 * NIQueryMArrayVolumesResult implementation; the resource ID is the mArray.
 */
public class NIQueryMArrayVolumesResultImpl extends
    NIConfigResultImpl implements NIQueryMArrayVolumesResult {
  private static final long serialVersionUID = 1L;

  private List volumes;

  /**
   * Leaves volumes null, so getVolumes returns null and toString prints "volumes: null".
   */
  public NIQueryMArrayVolumesResultImpl(NIMArrayID resource, boolean isSuccessful, long code) {
    super(resource, isSuccessful, code);
  }

  public NIQueryMArrayVolumesResultImpl(NIMArrayID resource, List volumes, boolean isSuccessful,
      long code) {
    super(resource, isSuccessful, code);
    this.volumes = volumes;
  }

  public List getVolumes() {
    return volumes;
  }

  public String toString() {
    return super.toString() + "; volumes: " + volumes;
  }
}
