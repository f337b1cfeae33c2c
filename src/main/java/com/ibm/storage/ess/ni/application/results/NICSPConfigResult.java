/*
 * Overrides the inherited getResourceID with a cloud service provider ID return type, which Java
 * allows only for a subtype, so callers need no cast; location is an int code and rollback a flag.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;

/**
 * The outcome of a cloud service provider configuration request, with the location of the resource
 * and whether the request should be rolled back.
 */
public interface NICSPConfigResult extends NIConfigResult {

  NICloudServiceProviderID getResourceID();

  int getLocation();

  boolean isRollback();
}
