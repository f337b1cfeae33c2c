/*
 * Splits an I/O port's counters into a host set and a PPRC set, each with operation counts in both
 * directions, accumulated times and byte counts. Since these are running totals, two readings must
 * be subtracted to get the activity between them.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * The performance counters of an I/O port (host and PPRC traffic), accumulated since the counters
 * were started.
 */
public interface NIPortPerformanceResult extends NIResult {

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
