/*
 * Holds a PPRC pair state as a state value and a suspend reason. It is built either from the two
 * numbers or from a record's state byte plus the swap flag, and only the byte form sets swapped.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCState;

import java.io.Serializable;

/**
 * NIPPRCState implementation.
 */
public class NIPPRCStateImpl implements NIPPRCState, Serializable {
  private static final long serialVersionUID = 1L;

  private int stateValue;

  private int suspendReason;

  /**
   * Whether the pair is seen from its secondary (the volumes are swapped).
   */
  private boolean swapped;

  public NIPPRCStateImpl(int stateValue, int suspendReason) {
    this.stateValue = stateValue;
    this.suspendReason = suspendReason;
  }

  /**
   * Decodes the state byte of a pair record: the state value in the high three bits and the
   * suspend reason (0 when not suspended) in the low five bits.
   */
  public NIPPRCStateImpl(byte state, boolean isSwap) {
    // Masking after the shift drops the sign bits of a negative byte. For example, 0x43 gives
    // state 2 and reason 3, and (byte) 0xE1 gives state 7 and reason 1.
    this((state >> 5) & 0x07, state & 0x1F);
    this.swapped = isSwap;
  }

  public int getStateValue() {
    return stateValue;
  }

  public boolean isSuspended() {
    // A zero state value is never suspended, whatever the reason. Because the number constructor
    // accepts any reason, only positive ones count.
    return stateValue != 0 && suspendReason > 0;
  }

  public int getSuspendReason() {
    return suspendReason;
  }

  public String toString() {
    return "NIPPRCState: [" + stateValue + ", suspend reason " + suspendReason
        + (swapped ? ", swapped" : "") + "]";
  }
}
