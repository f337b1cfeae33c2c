/*
 * Pairs the list of volumes found on one rank with the rank's ID and the query status. The list is
 * stored and returned as given, and toString prints it through the list's own toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.util.List;

/**
 * NIQueryRankVolumesResult implementation; the resource ID is the rank.
 */
public class NIQueryRankVolumesResultImpl extends
    NIConfigResultImpl implements NIQueryRankVolumesResult {
  private static final long serialVersionUID = 1L;

  private List volumes;

  public NIQueryRankVolumesResultImpl(NIRankID resource, List volumes, boolean isSuccessful,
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
