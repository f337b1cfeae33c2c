/*
 * Pairs the port ID with its samples in a raw List whose elements callers must cast.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.util.List;

/**
 * The performance samples of an I/O port kept on the HMC for a time range.
 */
public interface NIPortSamplesResult extends NIResult {

  NIIOPortID getIOPort();

  List getSamples();
}
