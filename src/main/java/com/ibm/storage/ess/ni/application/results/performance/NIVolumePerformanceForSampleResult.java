/*
 * Holds one volume's running totals: cache counters for sequential, non-sequential and cache fast
 * write requests and hits, NVS delays, accumulated times and bytes. A sample is the difference
 * between two such readings, and getDataLocation gives, as an int, where each reading was taken.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The performance counters of a volume used to build samples, accumulated since the counters were
 * started, and the location (server) they were read from.
 */
public interface NIVolumePerformanceForSampleResult extends NIResult {

  NIVolumeID getVolume();

  int getDataLocation();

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
}
