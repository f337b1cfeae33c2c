/*
 * Status is an int code; the offloaded file names come from NIOffloadFileResult.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The status of a file being offloaded.
 */
public interface NIOffloadFileStatusResult extends NIResult {

  int getStatus();
}
