/*
 * Names the volume by a generic resource ID; a flag tells when the allocated space figure is not
 * available.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The repository space of a space efficient volume.
 */
public interface NIQuerySpaceEfficientVolumeResult extends NIResult {
  NIResourceID getVolume();

  boolean isSpaceAllocNotAvailable();

  int getSpaceAllocatedFromExtentPoolRepository();
}
