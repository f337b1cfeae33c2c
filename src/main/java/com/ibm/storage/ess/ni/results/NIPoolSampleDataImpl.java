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
    long bytesReadDelta = computeDelta(current.getBytesRead(),
        previous.getBytesRead());
    long bytesWrittenDelta = computeDelta(current.getBytesWritten(),
        previous.getBytesWritten());
    long readOperationsDelta = computeDelta(current.getReadOperations(),
        previous.getReadOperations());
    long writeOperationsDelta = computeDelta(current.getWriteOperations(),
        previous.getWriteOperations());
    long rankReadResponseTimeDelta = computeDelta(current.getRankReadResponseTime(),
        previous.getRankReadResponseTime());
    long rankWriteResponseTimeDelta = computeDelta(current.getRankWriteResponseTime(),
        previous.getRankWriteResponseTime());
    long readResponseTimeDelta = rankReadResponseTimeDelta;
    long writeResponseTimeDelta = rankWriteResponseTimeDelta;
    if (!checkLimits(bytesReadDelta)
        && !checkLimits(bytesWrittenDelta)
        && !checkLimits(readOperationsDelta)
        && !checkLimits(writeOperationsDelta)
        && !checkLimits(rankReadResponseTimeDelta)
        && !checkLimits(rankWriteResponseTimeDelta)) {
      this.bytesRead += bytesReadDelta;
      this.bytesWritten += bytesWrittenDelta;
      this.readOperations += readOperationsDelta;
      this.writeOperations += writeOperationsDelta;
      this.readResponseTime += readResponseTimeDelta;
      this.writeResponseTime += writeResponseTimeDelta;
    } else {
      logger.debug_general("Negative or maximum counter value found for pool " + extentPoolID
          + ": current " + current + ", previous " + previous);
    }
  }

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
