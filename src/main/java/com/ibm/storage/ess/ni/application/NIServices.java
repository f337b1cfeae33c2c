/*
 * A client's handle on an NI server connection that gives access to the beacon and domain services
 * and lets the client check or close the connection.
 */
package com.ibm.storage.ess.ni.application;

import com.ibm.storage.ess.ni.services.NIBeaconService;
import com.ibm.storage.ess.ni.services.NIDomainService;

/**
 * A client's connection to the NI server and the services reached through it.
 */
public interface NIServices {

  NIBeaconService getBeaconService();

  NIDomainService getDomainService();

  /**
   * @return true while the connection to the server is open
   */
  boolean checkConnection();

  /**
   * Closes the connection to the server.
   */
  void disconnect();
}
