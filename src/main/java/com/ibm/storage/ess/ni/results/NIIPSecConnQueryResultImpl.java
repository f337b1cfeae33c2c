/*
 * Holds the IPSec connections read from one HMC together with the HMC number. The array is stored
 * and returned as the same reference, so changes made through the getter show in this result.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;

import java.util.Arrays;

/**
 * An HMC's IPSec connections and whether each is up.
 */
public class NIIPSecConnQueryResultImpl extends NIResultImpl implements NIIPSecConnQueryResult {
  private static final long serialVersionUID = 1L;

  private int HMC;

  private NIIPSecConnection[] connections;

  public NIIPSecConnQueryResultImpl(boolean isSuccessful, long code, int HMC, NIIPSecConnection[] connections) {
    super(isSuccessful, code);
    this.HMC = HMC;
    this.connections = connections;
  }

  public int getHMC() {
    return HMC;
  }

  public NIIPSecConnection[] getConnections() {
    return connections;
  }

  public String toString() {
    // Each connection prints by its own toString inside brackets, a null array prints as null, and
    // an empty one prints as [].
    return super.toString() + "; HMC: " + HMC + "; connections: " + Arrays.toString(connections);
  }
}
