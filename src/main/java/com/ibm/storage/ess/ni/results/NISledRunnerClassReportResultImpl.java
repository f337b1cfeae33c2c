/*
 * Reports one performance class: its group ID, policy number, member volumes and read and write
 * operation totals, with the flag and code. The volume array is copied on the way in and again on
 * the way out. Neither the caller that built the result nor one that reads it can therefore change
 * the stored list.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerClassReportResult;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.Arrays;

/**
 * A performance class as the node reports it: the group and policy SledRunner keeps, the volumes
 * in the group and the sums of their read and write operations since the node started counting.
 */
public class NISledRunnerClassReportResultImpl extends NIResultImpl implements
    NISledRunnerClassReportResult {
  private static final long serialVersionUID = 1L;

  private NIPerformanceGroupID performanceGroup;
  private int performancePolicy;
  private NIVolumeID[] volumes;
  private long readOperations;
  private long writeOperations;

  public NISledRunnerClassReportResultImpl(NIPerformanceGroupID performanceGroup,
      int performancePolicy, NIVolumeID[] volumes, long readOperations, long writeOperations,
      boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.performanceGroup = performanceGroup;
    this.performancePolicy = performancePolicy;
    // Copies the array so later changes by the caller do not reach this result. The copy is
    // shallow, so the NIVolumeID objects themselves are shared. A null array throws
    // NullPointerException here.
    this.volumes = volumes.clone();
    this.readOperations = readOperations;
    this.writeOperations = writeOperations;
  }

  public NIPerformanceGroupID getPerformanceGroup() {
    return performanceGroup;
  }

  public int getPerformancePolicy() {
    return performancePolicy;
  }

  public NIVolumeID[] getVolumes() {
    // Returns a fresh copy on every call, e.g. setting getVolumes()[0] to null leaves the next
    // getVolumes() unchanged.
    return volumes.clone();
  }

  public long getReadOperations() {
    return readOperations;
  }

  public long getWriteOperations() {
    return writeOperations;
  }

  public String toString() {
    // The volumes print through Arrays.toString, and the base status text comes last inside the
    // brackets.
    return "NISledRunnerClassReportResult: [ performanceGroup = " + performanceGroup
        + ", performancePolicy = " + performancePolicy + ", volumes = " + Arrays.toString(volumes)
        + ", readOperations = " + readOperations + ", writeOperations = " + writeOperations + "; "
        + super.toString() + " ]";
  }
}
