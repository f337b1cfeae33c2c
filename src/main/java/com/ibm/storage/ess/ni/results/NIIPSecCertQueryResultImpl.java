/*
 * Carries the certificate names read from one HMC. The array is kept as given and returned as the
 * same reference.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;

import java.util.Arrays;

/**
 * The names of an HMC's IPSec certificates.
 */
public class NIIPSecCertQueryResultImpl extends NIResultImpl implements NIIPSecCertQueryResult {
  private static final long serialVersionUID = 1L;

  private int HMC;

  private String[] names;

  public NIIPSecCertQueryResultImpl(boolean isSuccessful, long code, int HMC, String[] names) {
    super(isSuccessful, code);
    this.HMC = HMC;
    this.names = names;
  }

  public int getHMC() {
    return HMC;
  }

  public String[] getCertificateNames() {
    return names;
  }

  public String toString() {
    // Arrays.toString prints the names in brackets, such as [a, b], and prints null when no array
    // was given.
    return super.toString() + "; HMC: " + HMC + "; certificates: " + Arrays.toString(names);
  }
}
