/*
 * Builds one performance sample of a volume for the counters-sample base class, either from two
 * counter readings or from increases already worked out. The reading constructor flattens each
 * reading into a fourteen-entry array through counters(), in the same slot order as
 * NIVolumePerformanceResultImpl. It hands both arrays to computeDeltas, and the result goes with
 * the sample time and interval to the base class.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * One performance sample of a volume: the counter increases over the sample interval, -1 where
 * unknown.
 */
public class NIVolumeSampleDataImpl extends NIVolumeCountersSampleDataImpl {
  private static final long serialVersionUID = 1L;

  /**
   * Builds the sample from two readings of the volume's counters. When one of the increases fails
   * the limit check every counter is -1 (unknown).
   */
  public NIVolumeSampleDataImpl(long sampleTime, int sampleInterval,
      NIVolumePerformanceForSampleResult current, NIVolumePerformanceForSampleResult previous) {
    // Both readings must be non-null, because counters() calls their getters; the current
    // reading's array is passed first and the previous one's second.
    super(sampleTime, sampleInterval, computeDeltas(counters(current), counters(previous)));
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
    // The fourteen values go into the array in the slot order of counters(), so a sample built
    // here lines up slot for slot with one computed from two readings.
    super(sampleTime, sampleInterval, new long[] { sequentialReadRequests, sequentialWriteRequests,
        sequentialReadHits, nonSequentialReadRequests, nonSequentialWriteRequests,
        nonSequentialReadHits, cacheFastWriteReadRequests, cacheFastWriteRequests,
        cacheFastWriteReadHits, NVSSpaceDelayingDFW, accumulatedReadTime, accumulatedWriteTime,
        bytesRead, bytesWritten });
  }

  /**
   * Reads the getters in slot order 0 to 13. Adding a counter means changing this array, the
   * explicit constructor's array and the getters' slots together.
   */
  private static long[] counters(NIVolumePerformanceForSampleResult result) {
    return new long[] { result.getSequentialReadRequests(), result.getSequentialWriteRequests(),
        result.getSequentialReadHits(), result.getNonSequentialReadRequests(),
        result.getNonSequentialWriteRequests(), result.getNonSequentialReadHits(),
        result.getCacheFastWriteReadRequests(), result.getCacheFastWriteRequests(),
        result.getCacheFastWriteReadHits(), result.getNVSSpaceDelayingDFW(),
        result.getAccumulatedReadTime(), result.getAccumulatedWriteTime(), result.getBytesRead(),
        result.getBytesWritten() };
  }
}
