/*
 * Lists certificates by name only, for the given HMC number.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The IPSec certificates of an HMC.
 */
public interface NIIPSecCertQueryResult extends NIResult {

  int getHMC();

  String[] getCertificateNames();
}
