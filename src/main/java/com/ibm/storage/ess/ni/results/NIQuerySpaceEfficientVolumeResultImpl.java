/*
 * Reports two space values of one volume, whose ID is the resource ID kept by the superclass and
 * read back by getVolume. The status-only constructor leaves the two values at false and 0. The
 * full constructor delegates to it first and then sets them.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIQuerySpaceEfficientVolumeResult implementation.
 */
public class NIQuerySpaceEfficientVolumeResultImpl extends NIConfigResultImpl implements
    NIQuerySpaceEfficientVolumeResult {
  private static final long serialVersionUID = 1L;

  private boolean spaceAllocNotAvailable;
  private int spaceAllocatedFromExtentPoolRepository;

  public NIQuerySpaceEfficientVolumeResultImpl(NIResourceID volume, boolean isSuccessful,
      long code) {
    super(volume, isSuccessful, code);
  }

  public NIQuerySpaceEfficientVolumeResultImpl(NIResourceID volume, boolean isSuccessful,
      long code, boolean spaceAllocNotAvailable, int spaceAllocatedFromExtentPoolRepository) {
    this(volume, isSuccessful, code);
    this.spaceAllocNotAvailable = spaceAllocNotAvailable;
    this.spaceAllocatedFromExtentPoolRepository = spaceAllocatedFromExtentPoolRepository;
  }

  /**
   * There is no separate volume field: the volume is whatever ID the superclass holds, so the two
   * views always agree.
   */
  public NIResourceID getVolume() {
    return getResourceID();
  }

  public boolean isSpaceAllocNotAvailable() {
    return spaceAllocNotAvailable;
  }

  public int getSpaceAllocatedFromExtentPoolRepository() {
    return spaceAllocatedFromExtentPoolRepository;
  }

  public String toString() {
    return super.toString() + "; spaceAllocNotAvailable: " + spaceAllocNotAvailable
        + "; spaceAllocatedFromExtentPoolRepository: " + spaceAllocatedFromExtentPoolRepository;
  }
}
