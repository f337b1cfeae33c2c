/*
 * Records one rank's read and write counters (bytes, operations and response times) with the
 * success flag and code of the request. The constructor takes every value at once and the getters
 * return them unchanged. No scaling or delta is applied here, so callers convert the raw numbers
 * themselves. toString lists every counter and ends with the base status text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

/**
 * The counters of a rank since the node started counting: bytes (128 KB increments), operations
 * and response times (16 ms increments) of its reads and writes.
 */
public class NIRankPerformanceResultImpl extends NIResultImpl implements NIRankPerformanceResult {
  private static final long serialVersionUID = 1L;

  private NIRankID rank;
  private long bytesRead;
  private long bytesWritten;
  private long readOperations;
  private long writeOperations;
  private long readResponseTime;
  private long writeResponseTime;

  public NIRankPerformanceResultImpl(NIRankID rank, long bytesRead, long bytesWritten,
      long readOperations, long writeOperations, long readResponseTime, long writeResponseTime,
      boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.rank = rank;
    this.bytesRead = bytesRead;
    this.bytesWritten = bytesWritten;
    this.readOperations = readOperations;
    this.writeOperations = writeOperations;
    this.readResponseTime = readResponseTime;
    this.writeResponseTime = writeResponseTime;
  }

  public NIRankID getRank() {
    return rank;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public long getBytesWritten() {
    return bytesWritten;
  }

  public long getReadOperations() {
    return readOperations;
  }

  public long getWriteOperations() {
    return writeOperations;
  }

  /**
   * Returns the readResponseTime field; the getter name carries a Rank prefix that the field
   * lacks.
   */
  public long getRankReadResponseTime() {
    return readResponseTime;
  }

  public long getRankWriteResponseTime() {
    return writeResponseTime;
  }

  public String toString() {
    // Unlike most results in this package, the base status text comes last, e.g.
    // "NIRankPerformanceResult: [ rank = r, bytesRead = 10, ..., writeResponseTime = 3;
    // Successful: true; Code: 0x0 ]".
    return "NIRankPerformanceResult: [ rank = " + rank + ", bytesRead = " + bytesRead
        + ", bytesWritten = " + bytesWritten + ", readOperations = " + readOperations
        + ", writeOperations = " + writeOperations + ", readResponseTime = " + readResponseTime
        + ", writeResponseTime = " + writeResponseTime + "; " + super.toString() + " ]";
  }
}
