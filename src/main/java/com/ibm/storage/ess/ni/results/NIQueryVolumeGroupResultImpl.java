/*
 * Carries the volume group IDs a query returned, with the success flag and code kept by
 * NIResultImpl. The array is stored and handed back as given, and toString appends its elements
 * after the base status text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * NIQueryVolumeGroupResult implementation.
 */
public class NIQueryVolumeGroupResultImpl extends NIResultImpl implements NIQueryVolumeGroupResult {
  private static final long serialVersionUID = 1L;

  private NIVolumeGroupID[] volumeGroupIDs;

  public NIQueryVolumeGroupResultImpl(boolean isSuccessful, long code,
      NIVolumeGroupID[] volumeGroupIDs) {
    super(isSuccessful, code);
    this.volumeGroupIDs = volumeGroupIDs;
  }

  public NIVolumeGroupID[] getVolumeGroupIDs() {
    return volumeGroupIDs;
  }

  public String toString() {
    // Arrays.toString prints "null" when no array was given, so a result without IDs still
    // formats.
    return super.toString() + "; volumeGroupIDs: " + java.util.Arrays.toString(volumeGroupIDs);
  }
}
