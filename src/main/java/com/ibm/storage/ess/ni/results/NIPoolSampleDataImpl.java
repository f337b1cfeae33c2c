/*
 * Builds one pool's performance sample by summing per-rank increases. The sample is created with
 * the pool and its sample time and interval, then updateWithRankPerformanceData is called once per
 * rank with that rank's current and previous readings. The capacity figures and over-provision
 * ratio are set separately through their setters and are not derived from the ranks.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * NIPoolSampleData implementation. The counters are the sums of the increases of the pool's
 * ranks, added one rank at a time.
 */
public class NIPoolSampleDataImpl extends NISampleDataImpl implements NIPoolSampleData {
  private static final long serialVersionUID = 1L;

  /**
   * Static, so the logger belongs to the class and is not written out when a sample is serialized.
   */
  private static final Logger logger = NILoggerFactory.getLogger(NIPoolSampleDataImpl.class);

  private NIExtentPoolID extentPoolID;
  private long bytesRead;
  private long bytesWritten;
  private long readOperations;
  private long writeOperations;
  private long readResponseTime;
  private long writeResponseTime;
  private double allocatedRealCapacity;
  private double totalRealCapacity;
  private int overProvisionRatio;

  public NIPoolSampleDataImpl(NIExtentPoolID extentPoolID, long sampleTime, int sampleInterval) {
    super(sampleTime, sampleInterval);
    this.extentPoolID = extentPoolID;
  }

  /**
   * Adds the increase of one rank of the pool between two readings. A rank whose increase fails
   * the limit check adds nothing.
   */
  public void updateWithRankPerformanceData(NIRankPerformanceResult current,
      NIRankPerformanceResult previous) {
    // counters lists each reading in the same order, so that each index in deltas matches the
    // field it is added to below. Calling this twice for the same rank adds its increase twice.
    long[] deltas = computeDeltas(counters(current), counters(previous));
    // A -1 in the first slot marks the whole reading as rejected, so none of the six counters
    // changes. Otherwise two ranks adding 500 and 300 bytes read leave bytesRead at 800, since all
    // counters start at 0. Sums wrap silently on long overflow.
    if (deltas[0] != -1) {
      this.bytesRead += deltas[0];
      this.bytesWritten += deltas[1];
      this.readOperations += deltas[2];
      this.writeOperations += deltas[3];
      this.readResponseTime += deltas[4];
      this.writeResponseTime += deltas[5];
    } else {
      logger.debug_general("Negative or maximum counter value found for pool " + extentPoolID
          + ": current " + current + ", previous " + previous);
    }
  }

  /**
   * The order is bytes read, bytes written, read operations, write operations, read response time
   * and write response time, matching indexes 0 to 5 above.
   */
  private static long[] counters(NIRankPerformanceResult result) {
    return new long[] { result.getBytesRead(), result.getBytesWritten(), result.getReadOperations(),
        result.getWriteOperations(), result.getRankReadResponseTime(),
        result.getRankWriteResponseTime() };
  }

  /**
   * Plain setters, since these values come from outside the rank update rather than from rank
   * deltas.
   */
  public void setAllocatedRealCapacity(double allocatedRealCapacity) {
    this.allocatedRealCapacity = allocatedRealCapacity;
  }

  public void setTotalRealCapacity(double totalRealCapacity) {
    this.totalRealCapacity = totalRealCapacity;
  }

  public void setOverProvisionRatio(int overProvisionRatio) {
    this.overProvisionRatio = overProvisionRatio;
  }

  public NIExtentPoolID getExtentPoolID() {
    return extentPoolID;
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

  public long getReadResponseTime() {
    return readResponseTime;
  }

  public long getWriteResponseTime() {
    return writeResponseTime;
  }

  public double getAllocatedRealCapacity() {
    return allocatedRealCapacity;
  }

  public double getTotalRealCapacity() {
    return totalRealCapacity;
  }

  public int getOverProvisionRatio() {
    return overProvisionRatio;
  }
}
