/*
 * Holds one system-wide performance sample of a storage image. The fourteen volume counters go up
 * to NIVolumeCountersSampleDataImpl. The capacity, power, inlet temperature, port interval and
 * host and PPRC counters are kept here. The constructor packs the volume counters into an array in
 * the fixed order the parent reads by index and stores the rest as fields. Values are kept as
 * given, no deltas are computed here, and toString prints only some of them.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISystemSampleData;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * NISystemSampleData implementation: the sums of one cycle's volume and port samples of a storage
 * image, with its capacity, power use and inlet temperature.
 */
public class NISystemSampleDataImpl extends NIVolumeCountersSampleDataImpl implements NISystemSampleData {
  private static final long serialVersionUID = 1L;

  /**
   * The field names follow the getters (ESSID, PPRC...) rather than lower-case style. Renaming
   * them changes the default serialized form.
   */
  private NIESSID ESSID;
  private long allocatedRealCapacity;
  private long totalRealCapacity;
  private int measuredPowerUsage;
  private int measuredAverageInletTemp;
  /**
   * Kept apart from getSampleInterval; the constructor stores both without comparing them.
   */
  private int portSampleInterval;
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

  /**
   * Takes thirty-four arguments in a fixed order: the ID, the time, the interval, the fourteen
   * volume counters, then the system values. The compiler cannot catch two swapped longs, so
   * callers must match this order exactly.
   */
  public NISystemSampleDataImpl(NIESSID ESSID, long sampleTime, int sampleInterval,
      long sequentialReadRequests,
      long sequentialWriteRequests,
      long sequentialReadHits,
      long nonSequentialReadRequests,
      long nonSequentialWriteRequests,
      long nonSequentialReadHits,
      long cacheFastWriteReadRequests,
      long cacheFastWriteRequests,
      long cacheFastWriteReadHits,
      long NVSSpaceDelayingDFW,
      long accumulatedReadTime,
      long accumulatedWriteTime,
      long bytesRead,
      long bytesWritten,
      long allocatedRealCapacity,
      long totalRealCapacity,
      int measuredPowerUsage,
      int measuredAverageInletTemp,
      int portSampleInterval,
      long hostReadOperations,
      long hostWriteOperations,
      long hostAccumulatedReadTime,
      long hostAccumulatedWriteTime,
      long hostBytesRead,
      long hostBytesWritten,
      long PPRCSendOperations,
      long PPRCReceiveOperations,
      long PPRCAccumulatedSendTime,
      long PPRCAccumulatedReceiveTime,
      long PPRCBytesSent,
      long PPRCBytesReceived) {
    // Order matters: index 0 is sequentialReadRequests and index 13 is bytesWritten, matching the
    // assignments in NIVolumeCountersSampleDataImpl. Swapping two entries here would silently swap
    // the values of two getters.
    super(sampleTime, sampleInterval, new long[] { sequentialReadRequests, sequentialWriteRequests,
        sequentialReadHits, nonSequentialReadRequests, nonSequentialWriteRequests,
        nonSequentialReadHits, cacheFastWriteReadRequests, cacheFastWriteRequests,
        cacheFastWriteReadHits, NVSSpaceDelayingDFW, accumulatedReadTime, accumulatedWriteTime,
        bytesRead, bytesWritten });
    // These values stay outside the counter array, so the parent's getters never see them.
    this.ESSID = ESSID;
    this.allocatedRealCapacity = allocatedRealCapacity;
    this.totalRealCapacity = totalRealCapacity;
    this.measuredPowerUsage = measuredPowerUsage;
    this.measuredAverageInletTemp = measuredAverageInletTemp;
    this.portSampleInterval = portSampleInterval;
    this.hostReadOperations = hostReadOperations;
    this.hostWriteOperations = hostWriteOperations;
    this.hostAccumulatedReadTime = hostAccumulatedReadTime;
    this.hostAccumulatedWriteTime = hostAccumulatedWriteTime;
    this.hostBytesRead = hostBytesRead;
    this.hostBytesWritten = hostBytesWritten;
    // Like the host counters, the PPRC counters have getters only in this class, and none of them
    // appears in toString.
    this.PPRCSendOperations = PPRCSendOperations;
    this.PPRCReceiveOperations = PPRCReceiveOperations;
    this.PPRCAccumulatedSendTime = PPRCAccumulatedSendTime;
    this.PPRCAccumulatedReceiveTime = PPRCAccumulatedReceiveTime;
    this.PPRCBytesSent = PPRCBytesSent;
    this.PPRCBytesReceived = PPRCBytesReceived;
  }

  public NIESSID getESSID() {
    return ESSID;
  }

  public long getAllocatedRealCapacity() {
    return allocatedRealCapacity;
  }

  public long getTotalRealCapacity() {
    return totalRealCapacity;
  }

  public int getMeasuredPowerUsage() {
    return measuredPowerUsage;
  }

  public int getMeasuredAverageInletTemp() {
    return measuredAverageInletTemp;
  }

  public int getPortSampleInterval() {
    return portSampleInterval;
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

  public String toString() {
    // Prints the ESSID, time, interval, volume bytes and times, both capacities and the host
    // bytes. Requests, hits, power, temperature and the PPRC values are left out, e.g.
    // "NISystemSampleDataImpl: [e1, time = 1000, interval = 300000, bytesRead = 5, ...]".
    return "NISystemSampleDataImpl: [" + ESSID + ", time = " + getTime() + ", interval = "
        + getSampleInterval() + ", bytesRead = " + getBytesRead() + ", bytesWritten = "
        + getBytesWritten() + ", accumulatedReadTime = " + getAccumulatedReadTime() + ", accumulatedWriteTime = "
        + getAccumulatedWriteTime() + ", totalRealCapacity = " + totalRealCapacity
        + ", allocatedRealCapacity = " + allocatedRealCapacity + ", hostBytesRead = "
        + hostBytesRead + ", hostBytesWritten = " + hostBytesWritten + "]";
  }
}
