/*
 * Reports one resource by NIResourceID with its group and its read and write operation counts;
 * callers must handle a null group from getPerformanceGroup.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A SledRunner report on a resource: its performance group (null when it is in none) and its
 * operations.
 */
public interface NISledRunnerResourceReportResult extends NISledRunnerResult {

  NIResourceID getResource();

  NIPerformanceGroupID getPerformanceGroup();

  long getReadOperations();

  long getWriteOperations();
}
