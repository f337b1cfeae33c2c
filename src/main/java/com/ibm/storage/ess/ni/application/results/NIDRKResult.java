/*
 * Carries only a hash string of the key, alongside the inherited NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The hash of the data recovery key of a storage image.
 */
public interface NIDRKResult extends NIResult {

  String getDRKHash();
}
