/*
 * Stores the fourteen volume counters of a sample on top of its time and interval, unpacking them
 * from an array whose positions are fixed. Subclasses build that array in the agreed order and
 * expose any further values themselves. The getters here only return the stored numbers.
 */
package com.ibm.storage.ess.ni.results;

/**
 * Base of the samples that carry the volume counters (requests, hits, times and bytes): the
 * increases of one volume, or their sums over a storage image. The counters come in the order of
 * the getters below.
 */
public abstract class NIVolumeCountersSampleDataImpl extends NISampleDataImpl {
  private static final long serialVersionUID = 1L;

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
   * The array must have at least fourteen entries or an ArrayIndexOutOfBoundsException is thrown,
   * and a null array throws NullPointerException. Entries past index 13 are ignored. The values
   * are copied into fields, so later changes to the array do not reach the sample.
   */
  protected NIVolumeCountersSampleDataImpl(long sampleTime, int sampleInterval, long[] counters) {
    super(sampleTime, sampleInterval);
    // Index order is the contract with subclasses, e.g. NISystemSampleDataImpl puts
    // sequentialReadRequests first and bytesWritten last, so counters[12] is read as bytes read.
    this.sequentialReadRequests = counters[0];
    this.sequentialWriteRequests = counters[1];
    this.sequentialReadHits = counters[2];
    this.nonSequentialReadRequests = counters[3];
    this.nonSequentialWriteRequests = counters[4];
    this.nonSequentialReadHits = counters[5];
    this.cacheFastWriteReadRequests = counters[6];
    this.cacheFastWriteRequests = counters[7];
    this.cacheFastWriteReadHits = counters[8];
    this.NVSSpaceDelayingDFW = counters[9];
    // Indices 10 and 11 are times and indices 12 and 13 are byte counts; all are stored as raw
    // longs with no unit conversion.
    this.accumulatedReadTime = counters[10];
    this.accumulatedWriteTime = counters[11];
    this.bytesRead = counters[12];
    this.bytesWritten = counters[13];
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
