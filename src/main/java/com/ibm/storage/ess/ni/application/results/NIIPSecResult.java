/*
 * Names the certificate or connection the request concerned by a string, not by an ID.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of an IPSec request on one certificate or connection.
 */
public interface NIIPSecResult extends NIResult {

  String getResourceName();
}
