/*
 * The reply is raw bytes, and the caller interprets them.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The reply of an HMC to a key manager request of a storage image, as the bytes sent back.
 */
public interface NIEKMResult extends NIResult {

  byte[] getData();
}
