/*
 * Collects one image-wide sample in three groups: volume cache counters (sequential,
 * non-sequential and cache fast write requests and hits, NVS delays, times, bytes); then capacity,
 * power and temperature readings; then port counters for host and PPRC traffic. Rates are the
 * counter increases divided by the interval of their own group.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * One performance sample of a storage image: the volume and port counter increases summed over
 * the image, its real capacity, power use and inlet temperature.
 */
public interface NISystemSampleData {

  long getTime();

  int getSampleInterval();

  NIESSID getESSID();

  long getSequentialReadRequests();

  long getSequentialWriteRequests();

  long getSequentialReadHits();

  long getNonSequentialReadRequests();

  long getNonSequentialWriteRequests();

  long getNonSequentialReadHits();

  long getCacheFastWriteReadRequests();

  long getCacheFastWriteRequests();

  long getCacheFastWriteReadHits();

  long getNVSSpaceDelayingDFW();

  long getAccumulatedReadTime();

  long getAccumulatedWriteTime();

  long getBytesRead();

  long getBytesWritten();

  long getAllocatedRealCapacity();

  long getTotalRealCapacity();

  int getMeasuredPowerUsage();

  int getMeasuredAverageInletTemp();

  /**
   * The interval of the port counters that follow, kept apart from getSampleInterval, so host and
   * PPRC rates should be divided by this value.
   */
  int getPortSampleInterval();

  long getHostReadOperations();

  long getHostWriteOperations();

  long getHostAccumulatedReadTime();

  long getHostAccumulatedWriteTime();

  long getHostBytesRead();

  long getHostBytesWritten();

  long getPPRCSendOperations();

  long getPPRCReceiveOperations();

  long getPPRCAccumulatedSendTime();

  long getPPRCAccumulatedReceiveTime();

  long getPPRCBytesSent();

  long getPPRCBytesReceived();
}
