/*
 * Pairs the storage image ID with its samples in a raw List whose elements callers must cast.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.List;

/**
 * The performance samples of a storage image kept on the HMC for a time range.
 */
public interface NISystemSamplesResult extends NIResult {

  NIESSID getESSID();

  List getSamples();
}
