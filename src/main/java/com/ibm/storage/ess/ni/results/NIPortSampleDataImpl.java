/*
 * Turns two readings of one port's cumulative counters into the per-sample values for a sample
 * period. Both readings are flattened into twelve-entry arrays in one fixed order and handed
 * together to computeDeltas, and each entry of the returned array lands in its own field. The
 * sample time and interval go to the superclass. The port ID is taken from the current reading
 * only, so the two readings are expected to describe the same port.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSampleData;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * NIPortSampleData implementation, built from two readings of a port's counters. When one of the
 * increases fails the limit check every counter is -1 (unknown).
 */
public class NIPortSampleDataImpl extends NISampleDataImpl implements NIPortSampleData {
  private static final long serialVersionUID = 1L;

  private NIIOPortID IOPort;
  private long hostReadOperations;
  private long hostWriteOperations;
  private long hostAccumulatedReadTime;
  private long hostAccumulatedWriteTime;
  private long hostBytesRead;
  private long hostBytesWritten;
  private long PPRCSendOperations;
  private long PPRCReceiveOperations;
  private long PPRCAccumulatedSendTime;
  private long PPRCAccumulatedReceiveTime;
  private long PPRCBytesSent;
  private long PPRCBytesReceived;

  public NIPortSampleDataImpl(long sampleTime, int sampleInterval,
      NIPortPerformanceResult current, NIPortPerformanceResult previous) {
    super(sampleTime, sampleInterval);
    this.IOPort = current.getIOPort();
    // Both readings must be non-null, because counters dereferences each of them; current has
    // already been read for its port ID before this point.
    long[] deltas = computeDeltas(counters(current), counters(previous));
    // Entry i of deltas is taken as the value for the counter at entry i of counters, so the order
    // in counters and the order of these assignments must stay the same.
    this.hostReadOperations = deltas[0];
    this.hostWriteOperations = deltas[1];
    this.hostAccumulatedReadTime = deltas[2];
    this.hostAccumulatedWriteTime = deltas[3];
    this.hostBytesRead = deltas[4];
    this.hostBytesWritten = deltas[5];
    this.PPRCSendOperations = deltas[6];
    this.PPRCReceiveOperations = deltas[7];
    this.PPRCAccumulatedSendTime = deltas[8];
    this.PPRCAccumulatedReceiveTime = deltas[9];
    this.PPRCBytesSent = deltas[10];
    this.PPRCBytesReceived = deltas[11];
  }

  /**
   * Builds the ordering that both readings share, matching the getter order of
   * NIPortPerformanceResult: host operations, times and bytes, then the same three for PPRC.
   * Adding or moving a counter means changing this array and the constructor's assignments
   * together.
   */
  private static long[] counters(NIPortPerformanceResult result) {
    return new long[] { result.getHostReadOperations(), result.getHostWriteOperations(),
        result.getHostAccumulatedReadTime(), result.getHostAccumulatedWriteTime(),
        result.getHostBytesRead(), result.getHostBytesWritten(), result.getPPRCSendOperations(),
        result.getPPRCReceiveOperations(), result.getPPRCAccumulatedSendTime(),
        result.getPPRCAccumulatedReceiveTime(), result.getPPRCBytesSent(),
        result.getPPRCBytesReceived() };
  }

  public NIIOPortID getIOPort() {
    return IOPort;
  }

  public long getHostReadOperations() {
    return hostReadOperations;
  }

  public long getHostWriteOperations() {
    return hostWriteOperations;
  }

  public long getHostAccumulatedReadTime() {
    return hostAccumulatedReadTime;
  }

  public long getHostAccumulatedWriteTime() {
    return hostAccumulatedWriteTime;
  }

  public long getHostBytesRead() {
    return hostBytesRead;
  }

  public long getHostBytesWritten() {
    return hostBytesWritten;
  }

  public long getPPRCSendOperations() {
    return PPRCSendOperations;
  }

  public long getPPRCReceiveOperations() {
    return PPRCReceiveOperations;
  }

  public long getPPRCAccumulatedSendTime() {
    return PPRCAccumulatedSendTime;
  }

  public long getPPRCAccumulatedReceiveTime() {
    return PPRCAccumulatedReceiveTime;
  }

  public long getPPRCBytesSent() {
    return PPRCBytesSent;
  }

  public long getPPRCBytesReceived() {
    return PPRCBytesReceived;
  }
}
