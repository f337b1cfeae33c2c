/*
 * Holds one port's twelve raw counters in a flat long array, and each getter reads one fixed
 * index, from 0 for host read operations to 11 for PPRC bytes received. The port ID, and the
 * success flag and code kept by the superclass, travel with the counters.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * The counters of an I/O port since the node started counting, host then PPRC traffic, in the
 * order of the getters: operations, accumulated times (16 ms increments) and bytes (128 KB
 * increments).
 */
public class NIPortPerformanceResultImpl extends NIResultImpl implements NIPortPerformanceResult {
  private static final long serialVersionUID = 1L;

  private NIIOPortID IOPort;
  /**
   * Indexes 0–5 are host traffic and 6–11 are PPRC traffic. A raw value counts increments, so a
   * bytes value of 3 stands for 3 × 128 KB = 384 KB.
   */
  private long[] counters;

  /**
   * @param counters the twelve counters in the order of the getters
   */
  public NIPortPerformanceResultImpl(NIIOPortID IOPort, long[] counters, boolean isSuccessful,
      long code) {
    super(isSuccessful, code);
    this.IOPort = IOPort;
    // The array is cloned so that later writes to the caller's array leave this result unchanged.
    // A null array throws here, and an array shorter than twelve makes the higher getters throw
    // ArrayIndexOutOfBoundsException.
    this.counters = counters.clone();
  }

  public NIIOPortID getIOPort() {
    return IOPort;
  }

  public long getHostReadOperations() {
    return counters[0];
  }

  public long getHostWriteOperations() {
    return counters[1];
  }

  public long getHostAccumulatedReadTime() {
    return counters[2];
  }

  public long getHostAccumulatedWriteTime() {
    return counters[3];
  }

  public long getHostBytesRead() {
    return counters[4];
  }

  public long getHostBytesWritten() {
    return counters[5];
  }

  public long getPPRCSendOperations() {
    return counters[6];
  }

  public long getPPRCReceiveOperations() {
    return counters[7];
  }

  public long getPPRCAccumulatedSendTime() {
    return counters[8];
  }

  public long getPPRCAccumulatedReceiveTime() {
    return counters[9];
  }

  public long getPPRCBytesSent() {
    return counters[10];
  }

  public long getPPRCBytesReceived() {
    return counters[11];
  }

  public String toString() {
    return "NIPortPerformanceResult: [ port = " + IOPort + ", counters = "
        + java.util.Arrays.toString(counters) + "; " + super.toString() + " ]";
  }
}
