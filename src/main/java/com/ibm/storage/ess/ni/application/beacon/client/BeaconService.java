/*
 * The client-facing beacon operations, which assign or unassign volumes and extents to tiers and
 * query assign status, tier definitions, tier configuration and extent distribution. Every call
 * names its storage image by a control point string and its volumes or pools by strings. A failure
 * is reported as BeaconException, and success as an array of results with a success flag and code.
 */
package com.ibm.storage.ess.ni.application.beacon.client;

import com.ibm.storage.ess.ni.application.beacon.exception.BeaconException;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconConfigResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierConfigurationQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierDefinitionQueryResult;

/**
 * The beacon (tier placement) requests of a client, with storage images ("control points"),
 * volumes (hex, e.g. "1A04") and extent pools (e.g. "P1") named by strings.
 */
public interface BeaconService {

  /**
   * tier and priority are plain ints here; BeaconUtils turns such values into target tier and
   * assign order options and rejects a negative tier.
   */
  BeaconConfigResult[] assignVolumes(String controlPoint, String[] volumeNames, int tier,
      int priority) throws BeaconException;

  /**
   * The extents belong to the one named volume.
   */
  BeaconConfigResult[] assignExtents(String controlPoint, String volumeName, int[] extentList,
      int tier) throws BeaconException;

  BeaconConfigResult[] unassignVolumes(String controlPoint, String[] volumeNames)
      throws BeaconException;

  BeaconConfigResult[] unassignExtents(String controlPoint, String volumeName, int[] extentList)
      throws BeaconException;

  BeaconStatusQueryResult[] queryVolumeAssignStatus(String controlPoint, String[] volumeNames)
      throws BeaconException;

  BeaconStatusQueryResult[] queryExtentAssignStatus(String controlPoint, String volumeName,
      int[] extentList) throws BeaconException;

  BeaconTierDefinitionQueryResult[] queryTierDefinitionInPools(String controlPoint,
      String[] extpoolIDs) throws BeaconException;

  /**
   * The method name keeps its spelling as declared, so callers must use it exactly.
   */
  BeaconTierConfigurationQueryResult[] queryTierConfiguartion(String controlPoint, String extpoolID,
      int[] tiers) throws BeaconException;

  BeaconExtentDistQueryResult[] queryExtentDistribution(String controlPoint, String[] volumeIDs)
      throws BeaconException;

  BeaconConfigResult[] resetAssignStatus(String controlPoint, String[] extpoolIDs)
      throws BeaconException;

  /**
   * Takes no control point; it is the one call not scoped to a single storage image.
   */
  BeaconResult[] getESSs() throws BeaconException;
}
