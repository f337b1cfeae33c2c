/*
 * Pairs the pool ID with the samples in a raw List, so each element must be cast by the caller.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.List;

/**
 * The performance samples of an extent pool kept on the HMC for a time range.
 */
public interface NIPoolSamplesResult extends NIResult {

  NIExtentPoolID getExtentPoolID();

  List getSamples();
}
