/*
 * Identifies the rank by both NIRankID and NIMArrayID and returns its samples as a raw List whose
 * elements callers must cast.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.util.List;

/**
 * The performance samples of a rank kept on the HMC for a time range.
 */
public interface NIRankSamplesResult extends NIResult {

  NIRankID getRankID();

  NIMArrayID getMArrayID();

  List getSamples();
}
