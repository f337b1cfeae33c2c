/*
 * Holds three plain values with no method relating them; callers combine the state value,
 * suspension flag and reason themselves.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The state of a PPRC pair: its state value (0 when there is no pair), whether it is suspended
 * and why (-1 when unknown).
 */
public interface NIPPRCState {

  int getStateValue();

  boolean isSuspended();

  int getSuspendReason();
}
