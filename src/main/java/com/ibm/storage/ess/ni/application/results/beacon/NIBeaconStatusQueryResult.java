/*
 * Reports where one volume, or one of its extents, is assigned among the pool's tiers and how many
 * assigned extents are still to move; read getExtentNumber first to know which case applies, and
 * getTargetTier before treating the tier as an assignment.
 */
package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The assign status of a volume or of extents as the server reports it.
 */
public interface NIBeaconStatusQueryResult extends NIResult {

  NIVolumeID getVolumeID();

  /**
   * The extent of the volume the status is of, -1 for the whole volume.
   */
  int getExtentNumber();

  /**
   * The tier the volume or extent is assigned to, -1 when it is not assigned.
   */
  int getTargetTier();

  /**
   * The priority of the volume's assignment; 0 for an extent.
   */
  int getAssignOrder();

  /**
   * The extents assigned to the tier that are not on it yet.
   */
  int getNumberAssignPendingMigration();
}
