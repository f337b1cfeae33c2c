/*
 * A serializable record of one recommended configuration step. The constructor sets all five
 * fields once, nothing in the class changes them afterwards, and the getters return them as given.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

import java.io.Serializable;

/**
 * A configuration action the server recommends for the space efficient storage of an extent pool:
 * what to do ("Create", "Expand", ...), on which auxiliary volume or of which type, with which
 * capacity, and how many times.
 */
public class NIQueryConfigAction implements Serializable {
  private static final long serialVersionUID = 1L;

  private String recommendedAction;
  private NIAuxVolumeID auxVolID;
  private NIAuxVolumeType auxVolType;
  private long requestedCapacity;
  /**
   * Kept as given with no range check, so zero or negative values pass through unchanged.
   */
  private int numTimeToRun;

  public NIQueryConfigAction(String recommendedAction,
      NIAuxVolumeID auxVolID,
      NIAuxVolumeType auxVolType,
      long requestedCapacity,
      int numTimeToRun) {
    this.recommendedAction = recommendedAction;
    this.auxVolID = auxVolID;
    this.auxVolType = auxVolType;
    this.requestedCapacity = requestedCapacity;
    this.numTimeToRun = numTimeToRun;
  }

  public String getRecommendedAction() {
    return recommendedAction;
  }

  public NIAuxVolumeID getAuxVolID() {
    return auxVolID;
  }

  public NIAuxVolumeType getAuxVolType() {
    return auxVolType;
  }

  public long getRequestedCapacity() {
    return requestedCapacity;
  }

  public int getNumTimeToRun() {
    return numTimeToRun;
  }

  /**
   * Prints the five values comma-separated in constructor order, and null fields print as null.
   * For example, an Expand action with capacity 100 run once gives "NIQueryConfigAction: [Expand,
   * <id>, <type>, 100, 1]".
   */
  public String toString() {
    return "NIQueryConfigAction: [" + recommendedAction + ", " + auxVolID + ", " + auxVolType
        + ", " + requestedCapacity + ", " + numTimeToRun + "]";
  }
}
