package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISystemSampleData;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * NISystemSampleData implementation: the sums of one cycle's volume and port samples of a storage
 * image, with its capacity, power use and inlet temperature.
 */
public class NISystemSampleDataImpl extends NISampleDataImpl implements NISystemSampleData {
  private static final long serialVersionUID = 1L;

  private NIESSID ESSID;
  private long sequentialReadRequests;
  private long sequentialWriteRequests;
  private long sequentialReadHits;
  private long nonSequentialReadRequests;
  private long nonSequentialWriteRequests;
  private long nonSequentialReadHits;
  private long cacheFastWriteReadRequests;
  private long cacheFastWriteRequests;
  private long cacheFastWriteReadHits;
  private long NVSSpaceDelayingDFW;
  private long accumulatedReadTime;
  private long accumulatedWriteTime;
  private long bytesRead;
  private long bytesWritten;
  private long allocatedRealCapacity;
  private long totalRealCapacity;
  private int measuredPowerUsage;
  private int measuredAverageInletTemp;
  private int portSampleInterval;
  private long hostReadOperations;
  private long hostWriteOperations;
  private long hostAccumulatedReadTime;
  private long hostAccumulatedWriteTime;
  private long hostBytesRead;
  private long hostBytesWritten;
  private long PPRCSendOperations;
  private long PPRCReceiveOperations;
  private long PPRCAccumulatedSendTime;
  private long PPRCAccumulatedReceiveTime;
  private long PPRCBytesSent;
  private long PPRCBytesReceived;

  public NISystemSampleDataImpl(NIESSID ESSID, long sampleTime, int sampleInterval,
      long sequentialReadRequests,
      long sequentialWriteRequests,
      long sequentialReadHits,
      long nonSequentialReadRequests,
      long nonSequentialWriteRequests,
      long nonSequentialReadHits,
      long cacheFastWriteReadRequests,
      long cacheFastWriteRequests,
      long cacheFastWriteReadHits,
      long NVSSpaceDelayingDFW,
      long accumulatedReadTime,
      long accumulatedWriteTime,
      long bytesRead,
      long bytesWritten,
      long allocatedRealCapacity,
      long totalRealCapacity,
      int measuredPowerUsage,
      int measuredAverageInletTemp,
      int portSampleInterval,
      long hostReadOperations,
      long hostWriteOperations,
      long hostAccumulatedReadTime,
      long hostAccumulatedWriteTime,
      long hostBytesRead,
      long hostBytesWritten,
      long PPRCSendOperations,
      long PPRCReceiveOperations,
      long PPRCAccumulatedSendTime,
      long PPRCAccumulatedReceiveTime,
      long PPRCBytesSent,
      long PPRCBytesReceived) {
    super(sampleTime, sampleInterval);
    this.ESSID = ESSID;
    this.sequentialReadRequests = sequentialReadRequests;
    this.sequentialWriteRequests = sequentialWriteRequests;
    this.sequentialReadHits = sequentialReadHits;
    this.nonSequentialReadRequests = nonSequentialReadRequests;
    this.nonSequentialWriteRequests = nonSequentialWriteRequests;
    this.nonSequentialReadHits = nonSequentialReadHits;
    this.cacheFastWriteReadRequests = cacheFastWriteReadRequests;
    this.cacheFastWriteRequests = cacheFastWriteRequests;
    this.cacheFastWriteReadHits = cacheFastWriteReadHits;
    this.NVSSpaceDelayingDFW = NVSSpaceDelayingDFW;
    this.accumulatedReadTime = accumulatedReadTime;
    this.accumulatedWriteTime = accumulatedWriteTime;
    this.bytesRead = bytesRead;
    this.bytesWritten = bytesWritten;
    this.allocatedRealCapacity = allocatedRealCapacity;
    this.totalRealCapacity = totalRealCapacity;
    this.measuredPowerUsage = measuredPowerUsage;
    this.measuredAverageInletTemp = measuredAverageInletTemp;
    this.portSampleInterval = portSampleInterval;
    this.hostReadOperations = hostReadOperations;
    this.hostWriteOperations = hostWriteOperations;
    this.hostAccumulatedReadTime = hostAccumulatedReadTime;
    this.hostAccumulatedWriteTime = hostAccumulatedWriteTime;
    this.hostBytesRead = hostBytesRead;
    this.hostBytesWritten = hostBytesWritten;
    this.PPRCSendOperations = PPRCSendOperations;
    this.PPRCReceiveOperations = PPRCReceiveOperations;
    this.PPRCAccumulatedSendTime = PPRCAccumulatedSendTime;
    this.PPRCAccumulatedReceiveTime = PPRCAccumulatedReceiveTime;
    this.PPRCBytesSent = PPRCBytesSent;
    this.PPRCBytesReceived = PPRCBytesReceived;
  }

  public NIESSID getESSID() {
    return ESSID;
  }

  public long getSequentialReadRequests() {
    return sequentialReadRequests;
  }

  public long getSequentialWriteRequests() {
    return sequentialWriteRequests;
  }

  public long getSequentialReadHits() {
    return sequentialReadHits;
  }

  public long getNonSequentialReadRequests() {
    return nonSequentialReadRequests;
  }

  public long getNonSequentialWriteRequests() {
    return nonSequentialWriteRequests;
  }

  public long getNonSequentialReadHits() {
    return nonSequentialReadHits;
  }

  public long getCacheFastWriteReadRequests() {
    return cacheFastWriteReadRequests;
  }

  public long getCacheFastWriteRequests() {
    return cacheFastWriteRequests;
  }

  public long getCacheFastWriteReadHits() {
    return cacheFastWriteReadHits;
  }

  public long getNVSSpaceDelayingDFW() {
    return NVSSpaceDelayingDFW;
  }

  public long getAccumulatedReadTime() {
    return accumulatedReadTime;
  }

  public long getAccumulatedWriteTime() {
    return accumulatedWriteTime;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public long getBytesWritten() {
    return bytesWritten;
  }

  public long getAllocatedRealCapacity() {
    return allocatedRealCapacity;
  }

  public long getTotalRealCapacity() {
    return totalRealCapacity;
  }

  public int getMeasuredPowerUsage() {
    return measuredPowerUsage;
  }

  public int getMeasuredAverageInletTemp() {
    return measuredAverageInletTemp;
  }

  public int getPortSampleInterval() {
    return portSampleInterval;
  }

  public long getHostReadOperations() {
    return hostReadOperations;
  }

  public long getHostWriteOperations() {
    return hostWriteOperations;
  }

  public long getHostAccumulatedReadTime() {
    return hostAccumulatedReadTime;
  }

  public long getHostAccumulatedWriteTime() {
    return hostAccumulatedWriteTime;
  }

  public long getHostBytesRead() {
    return hostBytesRead;
  }

  public long getHostBytesWritten() {
    return hostBytesWritten;
  }

  public long getPPRCSendOperations() {
    return PPRCSendOperations;
  }

  public long getPPRCReceiveOperations() {
    return PPRCReceiveOperations;
  }

  public long getPPRCAccumulatedSendTime() {
    return PPRCAccumulatedSendTime;
  }

  public long getPPRCAccumulatedReceiveTime() {
    return PPRCAccumulatedReceiveTime;
  }

  public long getPPRCBytesSent() {
    return PPRCBytesSent;
  }

  public long getPPRCBytesReceived() {
    return PPRCBytesReceived;
  }

  public String toString() {
    return "NISystemSampleDataImpl: [" + ESSID + ", time = " + getTime() + ", interval = "
        + getSampleInterval() + ", bytesRead = " + bytesRead + ", bytesWritten = " + bytesWritten
        + ", accumulatedReadTime = " + accumulatedReadTime + ", accumulatedWriteTime = "
        + accumulatedWriteTime + ", totalRealCapacity = " + totalRealCapacity
        + ", allocatedRealCapacity = " + allocatedRealCapacity + ", hostBytesRead = "
        + hostBytesRead + ", hostBytesWritten = " + hostBytesWritten + "]";
  }
}
