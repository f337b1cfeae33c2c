/*
 * A reduced counterpart of NIExtentSummaryResult for auxiliary volumes, without virtual extents,
 * allocation method or migration data.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * The extents and capacity of an auxiliary volume.
 */
public interface NIExtentSummaryAuxVolResult extends NIResult {
  NIAuxVolumeID getAuxVolume();
  NIExtentType getExtentType();
  /**
   * Both states are plain int codes, as in the volume summary.
   */
  int getDataState();
  int getConfigurationState();
  /** The real extents the volume holds. */
  long getNumExtents();
  /** The usable capacity, in blocks (FB) or cylinders (CKD). */
  long getCapacity();
}
