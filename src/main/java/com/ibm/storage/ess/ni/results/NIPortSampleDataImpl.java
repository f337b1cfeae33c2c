package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSampleData;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * NIPortSampleData implementation, built from two readings of a port's counters. When one of the
 * increases fails the limit check every counter is -1 (unknown).
 */
public class NIPortSampleDataImpl extends NISampleDataImpl implements NIPortSampleData {
  private static final long serialVersionUID = 1L;

  private NIIOPortID IOPort;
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

  public NIPortSampleDataImpl(long sampleTime, int sampleInterval,
      NIPortPerformanceResult current, NIPortPerformanceResult previous) {
    super(sampleTime, sampleInterval);
    this.IOPort = current.getIOPort();
    long hostReadOperationsDelta = computeDelta(current.getHostReadOperations(),
        previous.getHostReadOperations());
    long hostWriteOperationsDelta = computeDelta(current.getHostWriteOperations(),
        previous.getHostWriteOperations());
    long hostAccumulatedReadTimeDelta = computeDelta(current.getHostAccumulatedReadTime(),
        previous.getHostAccumulatedReadTime());
    long hostAccumulatedWriteTimeDelta = computeDelta(current.getHostAccumulatedWriteTime(),
        previous.getHostAccumulatedWriteTime());
    long hostBytesReadDelta = computeDelta(current.getHostBytesRead(),
        previous.getHostBytesRead());
    long hostBytesWrittenDelta = computeDelta(current.getHostBytesWritten(),
        previous.getHostBytesWritten());
    long PPRCSendOperationsDelta = computeDelta(current.getPPRCSendOperations(),
        previous.getPPRCSendOperations());
    long PPRCReceiveOperationsDelta = computeDelta(current.getPPRCReceiveOperations(),
        previous.getPPRCReceiveOperations());
    long PPRCAccumulatedSendTimeDelta = computeDelta(current.getPPRCAccumulatedSendTime(),
        previous.getPPRCAccumulatedSendTime());
    long PPRCAccumulatedReceiveTimeDelta = computeDelta(current.getPPRCAccumulatedReceiveTime(),
        previous.getPPRCAccumulatedReceiveTime());
    long PPRCBytesSentDelta = computeDelta(current.getPPRCBytesSent(),
        previous.getPPRCBytesSent());
    long PPRCBytesReceivedDelta = computeDelta(current.getPPRCBytesReceived(),
        previous.getPPRCBytesReceived());
    if (!checkLimits(hostReadOperationsDelta)
        && !checkLimits(hostWriteOperationsDelta)
        && !checkLimits(hostAccumulatedReadTimeDelta)
        && !checkLimits(hostAccumulatedWriteTimeDelta)
        && !checkLimits(hostBytesReadDelta)
        && !checkLimits(hostBytesWrittenDelta)
        && !checkLimits(PPRCSendOperationsDelta)
        && !checkLimits(PPRCReceiveOperationsDelta)
        && !checkLimits(PPRCAccumulatedSendTimeDelta)
        && !checkLimits(PPRCAccumulatedReceiveTimeDelta)
        && !checkLimits(PPRCBytesSentDelta)
        && !checkLimits(PPRCBytesReceivedDelta)) {
      this.hostReadOperations = hostReadOperationsDelta;
      this.hostWriteOperations = hostWriteOperationsDelta;
      this.hostAccumulatedReadTime = hostAccumulatedReadTimeDelta;
      this.hostAccumulatedWriteTime = hostAccumulatedWriteTimeDelta;
      this.hostBytesRead = hostBytesReadDelta;
      this.hostBytesWritten = hostBytesWrittenDelta;
      this.PPRCSendOperations = PPRCSendOperationsDelta;
      this.PPRCReceiveOperations = PPRCReceiveOperationsDelta;
      this.PPRCAccumulatedSendTime = PPRCAccumulatedSendTimeDelta;
      this.PPRCAccumulatedReceiveTime = PPRCAccumulatedReceiveTimeDelta;
      this.PPRCBytesSent = PPRCBytesSentDelta;
      this.PPRCBytesReceived = PPRCBytesReceivedDelta;
    } else {
      this.hostReadOperations = -1;
      this.hostWriteOperations = -1;
      this.hostAccumulatedReadTime = -1;
      this.hostAccumulatedWriteTime = -1;
      this.hostBytesRead = -1;
      this.hostBytesWritten = -1;
      this.PPRCSendOperations = -1;
      this.PPRCReceiveOperations = -1;
      this.PPRCAccumulatedSendTime = -1;
      this.PPRCAccumulatedReceiveTime = -1;
      this.PPRCBytesSent = -1;
      this.PPRCBytesReceived = -1;
    }
  }

  public NIIOPortID getIOPort() {
    return IOPort;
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
}
