/*
 * Pairs a list of volume IDs with an int array of status values for a volume group, on top of the
 * resource ID, flag and code of NIConfigResultImpl. Both are stored as given and are printed by
 * toString after the base text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeTritonStatusResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

import java.util.List;

/**
 * NIQueryVolumeTritonStatusResult implementation; the resource ID is the volume group.
 */
public class NIQueryVolumeTritonStatusResultImpl extends
    NIConfigResultImpl implements NIQueryVolumeTritonStatusResult {
  private static final long serialVersionUID = 1L;

  private List volumeIDs;
  private int[] volumeTritonStatus;

  public NIQueryVolumeTritonStatusResultImpl(NIVolumeGroupID resource, List volumeIDs,
      int[] volumeTritonStatus,
      boolean isSuccessful, long code) {
    super(resource, isSuccessful, code);
    this.volumeIDs = volumeIDs;
    this.volumeTritonStatus = volumeTritonStatus;
  }

  public List getVolumeIDs() {
    return volumeIDs;
  }

  public int[] getVolumeTritonStatus() {
    return volumeTritonStatus;
  }

  public String toString() {
    // The list prints through its own toString and the array through Arrays.toString, e.g. "...;
    // volumeIDs: [v1, v2]; volumeTritonStatus: [0, 1]".
    return super.toString() + "; volumeIDs: " + volumeIDs + "; volumeTritonStatus: "
        + java.util.Arrays.toString(volumeTritonStatus);
  }
}
