/*
 * Records one HMC's domain request outcome. The HMC number has no getter and is visible only in
 * toString.
 */
package com.ibm.storage.ess.ni.results;

/**
 * The outcome of a domain request (such as opening or closing port 1750) on one HMC.
 */
public class NIHMCDomainResult extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  private int hmc;

  public NIHMCDomainResult(boolean isSuccessful, long code, int hmc) {
    super(isSuccessful, code);
    this.hmc = hmc;
  }

  public String toString() {
    return super.toString() + "; hmc: " + hmc;
  }
}
