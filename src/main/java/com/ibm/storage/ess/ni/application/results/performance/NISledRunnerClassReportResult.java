/*
 * Adds to the SledRunner report the performance group, its policy code as an int, the volumes as
 * an array, and the read and write operation totals across those volumes.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A SledRunner report on a performance class: a performance group, its I/O priority policy, its
 * volumes and their summed operations.
 */
public interface NISledRunnerClassReportResult extends NISledRunnerResult {

  NIPerformanceGroupID getPerformanceGroup();

  int getPerformancePolicy();

  NIVolumeID[] getVolumes();

  long getReadOperations();

  long getWriteOperations();
}
