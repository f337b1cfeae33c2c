package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a cloud service provider configuration request, with the location of the resource
 * and whether the request should be rolled back.
 */
public interface NICSPConfigResult extends NIConfigResult {

  int getLocation();

  boolean isRollback();
}
