/*
 * Holds the read and write counters of one extent pool, next to the base success flag and code.
 * The constructor stores them all, and toString prints every counter before the base text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The counters of an extent pool, the sums of those of its ranks: bytes (128 KB increments),
 * operations and response times (16 ms increments) of its reads and writes.
 */
public class NIExtentPoolPerformanceResultImpl extends NIResultImpl implements
    NIExtentPoolPerformanceResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID extentPool;
  /**
   * Counts 128 KB units, per the class comment, so a value of 8 stands for 8 × 128 KB = 1 MB.
   */
  private long bytesRead;
  private long bytesWritten;
  /**
   * Plain operation counts, with no unit scaling.
   */
  private long readOperations;
  private long writeOperations;
  /**
   * Counts 16 ms units, so a value of 125 stands for 125 × 16 = 2000 ms.
   */
  private long readResponseTime;
  private long writeResponseTime;

  public NIExtentPoolPerformanceResultImpl(NIExtentPoolID extentPool, long bytesRead,
      long bytesWritten, long readOperations, long writeOperations, long readResponseTime,
      long writeResponseTime, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.extentPool = extentPool;
    this.bytesRead = bytesRead;
    this.bytesWritten = bytesWritten;
    this.readOperations = readOperations;
    this.writeOperations = writeOperations;
    this.readResponseTime = readResponseTime;
    this.writeResponseTime = writeResponseTime;
  }

  /**
   * Puts the base text inside the brackets, so the whole result prints as one record.
   */
  public String toString() {
    return "NIExtentPoolPerformanceResult: [ extentPool = " + extentPool + ", bytesRead = "
        + bytesRead + ", bytesWritten = " + bytesWritten + ", readOperations = " + readOperations
        + ", writeOperations = " + writeOperations + ", readResponseTime = " + readResponseTime
        + ", writeResponseTime = " + writeResponseTime + "; " + super.toString() + " ]";
  }
}
