/*
 * Identifies the rank by its rank number and MArray number as ints, then gives the sample time,
 * the interval and the read and write increases.
 */
package com.ibm.storage.ess.ni.application.results.performance;

/**
 * One performance sample of a rank: the counter increases over the sample interval.
 */
public interface NIRankSampleData {

  long getTime();

  int getSampleInterval();

  int getRankNumber();

  int getMArrayNumber();

  long getBytesRead();

  long getBytesWritten();

  long getReadOperations();

  long getWriteOperations();

  long getReadResponseTime();

  long getWriteResponseTime();
}
