package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * One performance sample of a volume: the counter increases over the sample interval, -1 where
 * unknown.
 */
public class NIVolumeSampleDataImpl extends NISampleDataImpl {
  private static final long serialVersionUID = 1L;

  private NIVolumeID volume;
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

  /**
   * Builds the sample from two readings of the volume's counters. When one of the increases fails
   * the limit check every counter is -1 (unknown).
   */
  public NIVolumeSampleDataImpl(long sampleTime, int sampleInterval,
      NIVolumePerformanceForSampleResult current, NIVolumePerformanceForSampleResult previous) {
    super(sampleTime, sampleInterval);
    this.volume = current.getVolume();
    long sequentialReadRequestsDelta = computeDelta(current.getSequentialReadRequests(),
        previous.getSequentialReadRequests());
    long sequentialWriteRequestsDelta = computeDelta(current.getSequentialWriteRequests(),
        previous.getSequentialWriteRequests());
    long sequentialReadHitsDelta = computeDelta(current.getSequentialReadHits(),
        previous.getSequentialReadHits());
    long nonSequentialReadRequestsDelta = computeDelta(current.getNonSequentialReadRequests(),
        previous.getNonSequentialReadRequests());
    long nonSequentialWriteRequestsDelta = computeDelta(current.getNonSequentialWriteRequests(),
        previous.getNonSequentialWriteRequests());
    long nonSequentialReadHitsDelta = computeDelta(current.getNonSequentialReadHits(),
        previous.getNonSequentialReadHits());
    long cacheFastWriteReadRequestsDelta = computeDelta(current.getCacheFastWriteReadRequests(),
        previous.getCacheFastWriteReadRequests());
    long cacheFastWriteRequestsDelta = computeDelta(current.getCacheFastWriteRequests(),
        previous.getCacheFastWriteRequests());
    long cacheFastWriteReadHitsDelta = computeDelta(current.getCacheFastWriteReadHits(),
        previous.getCacheFastWriteReadHits());
    long NVSSpaceDelayingDFWDelta = computeDelta(current.getNVSSpaceDelayingDFW(),
        previous.getNVSSpaceDelayingDFW());
    long accumulatedReadTimeDelta = computeDelta(current.getAccumulatedReadTime(),
        previous.getAccumulatedReadTime());
    long accumulatedWriteTimeDelta = computeDelta(current.getAccumulatedWriteTime(),
        previous.getAccumulatedWriteTime());
    long bytesReadDelta = computeDelta(current.getBytesRead(),
        previous.getBytesRead());
    long bytesWrittenDelta = computeDelta(current.getBytesWritten(),
        previous.getBytesWritten());
    if (!checkLimits(sequentialReadRequestsDelta)
        && !checkLimits(sequentialWriteRequestsDelta)
        && !checkLimits(sequentialReadHitsDelta)
        && !checkLimits(nonSequentialReadRequestsDelta)
        && !checkLimits(nonSequentialWriteRequestsDelta)
        && !checkLimits(nonSequentialReadHitsDelta)
        && !checkLimits(cacheFastWriteReadRequestsDelta)
        && !checkLimits(cacheFastWriteRequestsDelta)
        && !checkLimits(cacheFastWriteReadHitsDelta)
        && !checkLimits(NVSSpaceDelayingDFWDelta)
        && !checkLimits(accumulatedReadTimeDelta)
        && !checkLimits(accumulatedWriteTimeDelta)
        && !checkLimits(bytesReadDelta)
        && !checkLimits(bytesWrittenDelta)) {
      this.sequentialReadRequests = sequentialReadRequestsDelta;
      this.sequentialWriteRequests = sequentialWriteRequestsDelta;
      this.sequentialReadHits = sequentialReadHitsDelta;
      this.nonSequentialReadRequests = nonSequentialReadRequestsDelta;
      this.nonSequentialWriteRequests = nonSequentialWriteRequestsDelta;
      this.nonSequentialReadHits = nonSequentialReadHitsDelta;
      this.cacheFastWriteReadRequests = cacheFastWriteReadRequestsDelta;
      this.cacheFastWriteRequests = cacheFastWriteRequestsDelta;
      this.cacheFastWriteReadHits = cacheFastWriteReadHitsDelta;
      this.NVSSpaceDelayingDFW = NVSSpaceDelayingDFWDelta;
      this.accumulatedReadTime = accumulatedReadTimeDelta;
      this.accumulatedWriteTime = accumulatedWriteTimeDelta;
      this.bytesRead = bytesReadDelta;
      this.bytesWritten = bytesWrittenDelta;
    } else {
      this.sequentialReadRequests = -1;
      this.sequentialWriteRequests = -1;
      this.sequentialReadHits = -1;
      this.nonSequentialReadRequests = -1;
      this.nonSequentialWriteRequests = -1;
      this.nonSequentialReadHits = -1;
      this.cacheFastWriteReadRequests = -1;
      this.cacheFastWriteRequests = -1;
      this.cacheFastWriteReadHits = -1;
      this.NVSSpaceDelayingDFW = -1;
      this.accumulatedReadTime = -1;
      this.accumulatedWriteTime = -1;
      this.bytesRead = -1;
      this.bytesWritten = -1;
    }
  }

  public NIVolumeSampleDataImpl(NIVolumeID volume, long sampleTime, int sampleInterval,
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
      long bytesWritten) {
    super(sampleTime, sampleInterval);
    this.volume = volume;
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
  }

  public NIVolumeID getVolume() {
    return volume;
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
}
