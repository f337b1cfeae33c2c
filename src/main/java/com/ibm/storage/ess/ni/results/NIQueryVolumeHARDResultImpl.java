/*
 * Holds the HARD extents reported for one volume, with the volume ID, flag and code kept by
 * NIConfigResultImpl. The three-argument constructor builds a bare status result with no extents.
 * The extents constructor chains to it as a success with code 0 and then stores the array.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;

/**
 * NIQueryVolumeHARDResult implementation.
 */
public class NIQueryVolumeHARDResultImpl extends NIConfigResultImpl implements NIQueryVolumeHARDResult {
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty, so a result made by the status-only constructor returns a zero-length array
   * rather than null.
   */
  private NIFbHARDExtent[] hardExtents = new NIFbHARDExtent[0];

  public NIQueryVolumeHARDResultImpl(NIResourceID volume, boolean isSuccessful, long code) {
    super(volume, isSuccessful, code);
  }

  public NIQueryVolumeHARDResultImpl(NIResourceID volume, NIFbHARDExtent[] hardExtents) {
    this(volume, true, 0L);
    this.hardExtents = hardExtents;
  }

  public NIFbHARDExtent[] getHARDExtents() {
    return hardExtents;
  }

  public String toString() {
    return super.toString() + "; HARD extents: " + Arrays.toString(hardExtents);
  }
}
