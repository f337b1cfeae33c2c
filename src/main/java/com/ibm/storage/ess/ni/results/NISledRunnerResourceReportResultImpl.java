/*
 * Reports one resource's performance group and its read and write operation counts, with the flag
 * and code of the request. The values are stored as given and returned by plain getters.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResourceReportResult;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A resource as the node reports it: its performance group (null when it is in none) and its read
 * and write operations since the node started counting.
 */
public class NISledRunnerResourceReportResultImpl extends NIResultImpl implements
    NISledRunnerResourceReportResult {
  private static final long serialVersionUID = 1L;

  private NIResourceID resource;
  /**
   * Kept as given, with no check. toString prints a null group as "performanceGroup = null", so
   * callers test getPerformanceGroup before they use it.
   */
  private NIPerformanceGroupID performanceGroup;
  private long readOperations;
  private long writeOperations;

  public NISledRunnerResourceReportResultImpl(NIResourceID resource,
      NIPerformanceGroupID performanceGroup, long readOperations, long writeOperations,
      boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.resource = resource;
    this.performanceGroup = performanceGroup;
    this.readOperations = readOperations;
    this.writeOperations = writeOperations;
  }

  public NIResourceID getResource() {
    return resource;
  }

  public NIPerformanceGroupID getPerformanceGroup() {
    return performanceGroup;
  }

  public long getReadOperations() {
    return readOperations;
  }

  public long getWriteOperations() {
    return writeOperations;
  }

  public String toString() {
    // Example: "NISledRunnerResourceReportResult: [ resource = r, performanceGroup = g,
    // readOperations = 12, writeOperations = 4; Successful: true; Code: 0x0 ]".
    return "NISledRunnerResourceReportResult: [ resource = " + resource + ", performanceGroup = "
        + performanceGroup + ", readOperations = " + readOperations + ", writeOperations = "
        + writeOperations + "; " + super.toString() + " ]";
  }
}
