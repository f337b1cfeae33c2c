/*
 * Returns full connection objects, unlike the certificate query, which lists names only.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;

/**
 * The IPSec connections of an HMC.
 */
public interface NIIPSecConnQueryResult extends NIResult {

  int getHMC();

  NIIPSecConnection[] getConnections();
}
