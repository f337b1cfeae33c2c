/*
 * Package-level conversions from the beacon client's string names and ints into NI identifiers and
 * options. Every parse failure that is a RuntimeException, including a null name inside a try, is
 * rethrown as BeaconException with the bad input in the message. The array variants convert
 * element by element, so the first bad entry aborts the whole array.
 */
package com.ibm.storage.ess.ni.application.beacon.client;

import com.ibm.storage.ess.ni.application.beacon.exception.BeaconException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconAssignOrder;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconTargetTier;

/**
 * Turns the names the beacon client takes into NI identifiers and options. The control point is
 * the MTMS of the storage image (e.g. "IBM.2107-75FA121"), a volume its hex number (LSS in the
 * high byte, e.g. "1A04") and an extent pool its number, with or without a leading "P".
 */
class BeaconUtils {

  static NIVolumeID convertToVolumeID(String controlPoint, String volumeName)
      throws BeaconException {
    try {
      // The BeaconException from toESSID passes straight through; only runtime failures, such as a
      // null name at trim, are rewrapped.
      return new NIVolumeID(toESSID(controlPoint), volumeName.trim());
    } catch (RuntimeException e) {
      throw new BeaconException("Invalid volume " + volumeName + ": " + e);
    }
  }

  static NIVolumeID[] convertToVolumeIDs(String controlPoint, String[] volumeNames)
      throws BeaconException {
    NIVolumeID[] ids = new NIVolumeID[volumeNames.length];
    for (int i = 0; i < volumeNames.length; i++) {
      ids[i] = convertToVolumeID(controlPoint, volumeNames[i]);
    }
    return ids;
  }

  static NIExtentPoolID convertToExtpoolID(String controlPoint, String extpoolID)
      throws BeaconException {
    // This trim is outside the try, so a null pool ID throws NullPointerException instead of
    // BeaconException.
    String number = extpoolID.trim();
    // Strips one leading P of either case: "P1" and "p1" both give 1, while "PP1" fails to parse.
    if (number.startsWith("P") || number.startsWith("p")) {
      number = number.substring(1);
    }
    try {
      // NumberFormatException from parseInt is a RuntimeException and so becomes BeaconException.
      return new NIExtentPoolID(toESSID(controlPoint), Integer.parseInt(number));
    } catch (RuntimeException e) {
      throw new BeaconException("Invalid extent pool " + extpoolID + ": " + e);
    }
  }

  static NIExtentPoolID[] convertToExtpoolIDs(String controlPoint, String[] extpoolIDs)
      throws BeaconException {
    NIExtentPoolID[] ids = new NIExtentPoolID[extpoolIDs.length];
    for (int i = 0; i < extpoolIDs.length; i++) {
      ids[i] = convertToExtpoolID(controlPoint, extpoolIDs[i]);
    }
    return ids;
  }

  /**
   * @throws BeaconException for a negative tier
   */
  static NIBeaconOption getTierOption(int tier) throws BeaconException {
    // Zero is accepted; only negative tiers are refused.
    if (tier < 0) {
      throw new BeaconException("Invalid tier " + tier);
    }
    return new NIBeaconTargetTier(tier);
  }

  static NIBeaconTargetTier[] getTierOptions(int[] tiers) throws BeaconException {
    NIBeaconTargetTier[] options = new NIBeaconTargetTier[tiers.length];
    for (int i = 0; i < tiers.length; i++) {
      // The cast always holds because getTierOption only returns NIBeaconTargetTier.
      options[i] = (NIBeaconTargetTier) getTierOption(tiers[i]);
    }
    return options;
  }

  static NIBeaconOption getAssignOrderOption(int priority) {
    // The priority is passed on without any range check.
    return new NIBeaconAssignOrder(priority);
  }

  private static NIESSID toESSID(String controlPoint) throws BeaconException {
    try {
      // Whitespace around the MTMS is ignored.
      return new NIESSID(controlPoint.trim());
    } catch (RuntimeException e) {
      throw new BeaconException("Invalid control point " + controlPoint + ": " + e);
    }
  }
}
