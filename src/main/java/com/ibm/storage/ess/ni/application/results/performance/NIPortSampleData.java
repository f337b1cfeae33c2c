/*
 * Carries the same host and PPRC counters as NIPortPerformanceResult, but as increases for one
 * sample, with the sample time and interval. Because -1 marks an unknown counter, check each value
 * before summing or averaging samples.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * One performance sample of an I/O port: the counter increases over the sample interval, -1 where
 * unknown.
 */
public interface NIPortSampleData {

  long getTime();

  int getSampleInterval();

  NIIOPortID getIOPort();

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
