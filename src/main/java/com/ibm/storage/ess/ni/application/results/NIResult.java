/*
 * Shared base that the query, beacon, performance and security result interfaces extend, so any of
 * them can be checked the same way.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a request as returned by the server: whether it succeeded and its result code
 * (0 on success, otherwise one of the NI error codes).
 */
public interface NIResult {

  boolean isSuccessful();

  int getCode();
}
