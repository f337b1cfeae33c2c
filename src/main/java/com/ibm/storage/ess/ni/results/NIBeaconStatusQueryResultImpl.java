/*
 * Holds the beacon assign status of a volume or of one of its extents. The full constructor stores
 * every field, the short one delegates to it with fixed defaults, and toString lists every field
 * before the base text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The assign status of a volume (extent -1) or of one of its extents.
 */
public class NIBeaconStatusQueryResultImpl extends NIResultImpl implements NIBeaconStatusQueryResult {
  private static final long serialVersionUID = 1L;

  private NIVolumeID volume;
  /**
   * Holds -1 when the result is for the whole volume rather than a single extent.
   */
  private int extent;
  private int tier;
  private int assignOrder;
  private int pendingExtents;

  public NIBeaconStatusQueryResultImpl(NIVolumeID volume, int extent, int tier, int assignOrder,
      int pendingExtents, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.volume = volume;
    this.extent = extent;
    this.tier = tier;
    this.assignOrder = assignOrder;
    this.pendingExtents = pendingExtents;
  }

  /**
   * A failed query of the volume or extent: not assigned, nothing pending.
   */
  public NIBeaconStatusQueryResultImpl(NIVolumeID volume, int extent, boolean isSuccessful, long code) {
    // Fills in tier -1, assign order 0 and 0 pending extents; isSuccessful is still passed through
    // unchanged, so this form also accepts true.
    this(volume, extent, -1, 0, 0, isSuccessful, code);
  }

  public NIVolumeID getVolumeID() {
    return volume;
  }

  public int getExtentNumber() {
    return extent;
  }

  public int getTargetTier() {
    return tier;
  }

  public int getAssignOrder() {
    return assignOrder;
  }

  public int getNumberAssignPendingMigration() {
    return pendingExtents;
  }

  /**
   * Wraps the base text inside the brackets so the whole result prints as one record.
   */
  public String toString() {
    return "NIBeaconStatusQueryResult: [ volume = " + volume + ", extent = " + extent + ", tier = "
        + tier + ", assignOrder = " + assignOrder + ", pendingExtents = " + pendingExtents + "; "
        + super.toString() + " ]";
  }
}
