/*
 * Carries the outcome of a volume map query: the success flag and code kept by NIResultImpl, plus
 * the volume group map when the query returned one.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;

/**
 * NIVolumeMapQueryResult implementation.
 */
public class NIVolumeMapQueryResultImpl extends NIResultImpl implements NIVolumeMapQueryResult {
  private static final long serialVersionUID = 1L;
  private NIVolumeGroupMap volumeMap;

  /**
   * Used for a failed query; the map stays null, and getVolumeMap and toString pass that on.
   */
  public NIVolumeMapQueryResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIVolumeMapQueryResultImpl(boolean isSuccessful, long code, NIVolumeGroupMap volumeMap) {
    super(isSuccessful, code);
    this.volumeMap = volumeMap;
  }

  /**
   * @return null for a failed query
   */
  public NIVolumeGroupMap getVolumeMap() {
    return volumeMap;
  }

  public String toString() {
    // A missing map prints as "volumeMap: null" and getMapContents is never called on null.
    return super.toString() + "; volumeMap: " + ((volumeMap == null) ? null : volumeMap.getMapContents());
  }
}
