/*
 * Pairs a success flag and code with the number of the HMC an access request acted on. The number
 * is appended to the base text in toString, for example as HMC: 2.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;

/**
 * NIHMCAccessResult implementation.
 */
public class NIHMCAccessResultImpl extends NIResultImpl implements NIHMCAccessResult {
  private static final long serialVersionUID = 1L;

  private int HMC;

  public NIHMCAccessResultImpl(boolean isSuccessful, long code, int HMC) {
    super(isSuccessful, code);
    this.HMC = HMC;
  }

  public int getHMC() {
    return HMC;
  }

  public String toString() {
    return super.toString() + "; HMC: " + HMC;
  }
}
