/*
 * Holds the fields of one PPRC pair record as a single serializable value. Everything is set once
 * in the constructor, which takes its arguments in the same order as the fields. The class has no
 * getters, and only toString reads the values back. The state object carries the pair state, the
 * booleans are the record's flags, and the two dates and token describe the last state change and
 * consistency group.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCState;

import java.io.Serializable;
import java.util.Date;

/**
 * The attributes of a PPRC pair as read from a pair record: its state, the flags of the record,
 * the direction (-1 when neither A to B nor B to A), the time of the last state change and the
 * last consistency group.
 */
public class NIPPRCAttributeImpl implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Printed first in toString through the state object's own text.
   */
  private NIPPRCState state;
  private boolean swap;
  private boolean synchro;
  private boolean trackPresent;
  private boolean reserved04;
  private boolean reserved05;
  private boolean reserved06;
  private boolean reserved07;
  private boolean reserved08;
  private boolean reserved09;
  private boolean directionAB;
  private boolean directionBA;
  /**
   * The numeric direction is kept next to the two flags, and toString prints it only when neither
   * flag is set.
   */
  private int direction;
  private boolean reserved10;
  private boolean alias;
  private boolean partialSuspensionCompleted;
  private Date stateChange;
  private Date lastCGDate;
  /**
   * lastCGTokenID, pairValid, sessionNumber and the remaining flags are carried but never printed.
   */
  private long lastCGTokenID;
  private boolean pairValid;
  private int sessionNumber;
  private boolean consistent;
  private boolean excessiveOutOfSyncTracksState;
  private boolean failoverLost;

  public NIPPRCAttributeImpl(NIPPRCState state,
      boolean swap,
      boolean synchro,
      boolean trackPresent,
      boolean reserved04,
      boolean reserved05,
      boolean reserved06,
      boolean reserved07,
      boolean reserved08,
      boolean reserved09,
      boolean directionAB,
      boolean directionBA,
      int direction,
      boolean reserved10,
      boolean alias,
      boolean partialSuspensionCompleted,
      Date stateChange,
      Date lastCGDate,
      long lastCGTokenID,
      boolean pairValid,
      int sessionNumber,
      boolean consistent,
      boolean excessiveOutOfSyncTracksState,
      boolean failoverLost) {
    this.state = state;
    this.swap = swap;
    this.synchro = synchro;
    this.trackPresent = trackPresent;
    this.reserved04 = reserved04;
    this.reserved05 = reserved05;
    this.reserved06 = reserved06;
    this.reserved07 = reserved07;
    this.reserved08 = reserved08;
    this.reserved09 = reserved09;
    this.directionAB = directionAB;
    this.directionBA = directionBA;
    this.direction = direction;
    this.reserved10 = reserved10;
    this.alias = alias;
    this.partialSuspensionCompleted = partialSuspensionCompleted;
    this.stateChange = stateChange;
    this.lastCGDate = lastCGDate;
    this.lastCGTokenID = lastCGTokenID;
    this.pairValid = pairValid;
    this.sessionNumber = sessionNumber;
    this.consistent = consistent;
    this.excessiveOutOfSyncTracksState = excessiveOutOfSyncTracksState;
    this.failoverLost = failoverLost;
  }

  public String toString() {
    return "NIPPRCAttribute: [" + state + ", swap " + swap + ", synchro " + synchro
        + ", direction " + (directionAB ? "AB" : directionBA ? "BA" : "" + direction)
        + ", stateChange " + stateChange + ", lastCGDate " + lastCGDate + "]";
  }
}
