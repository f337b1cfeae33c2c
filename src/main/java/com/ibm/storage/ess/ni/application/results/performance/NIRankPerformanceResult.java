/*
 * Gives a rank's byte, operation and response-time counters for reads and writes as running
 * totals, so the activity over an interval is the difference of two readings.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

/**
 * The performance counters of a rank, accumulated since the counters were started.
 */
public interface NIRankPerformanceResult extends NIResult {

  NIRankID getRank();

  long getBytesRead();

  long getBytesWritten();

  long getReadOperations();

  long getWriteOperations();

  long getRankReadResponseTime();

  long getRankWriteResponseTime();
}
