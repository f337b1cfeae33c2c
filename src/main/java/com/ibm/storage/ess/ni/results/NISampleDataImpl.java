/*
 * Base of the performance samples: it holds the sample time and interval and provides static
 * helpers that subclasses use to turn two readings of running counters into increases over the
 * interval. computeDeltas works element by element and discards the whole set when any single
 * increase is unusable.
 */
package com.ibm.storage.ess.ni.results;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Base of the performance samples: when the sample was taken and the interval it covers, with the
 * helpers that turn two readings of accumulating counters into the increase over the interval.
 */
public class NISampleDataImpl implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Milliseconds from the Epoch.
   */
  private long time;

  /**
   * Milliseconds.
   */
  private int sampleInterval;

  public NISampleDataImpl(long sampleTime, int sampleInterval) {
    this.time = sampleTime;
    this.sampleInterval = sampleInterval;
  }

  public long getTime() {
    return time;
  }

  public int getSampleInterval() {
    return sampleInterval;
  }

  /**
   * @return the increase of a counter from the previous to the current reading
   */
  protected static long computeDelta(long current, long previous) {
    // Plain subtraction with no wrap handling, so a counter that went backwards yields a negative
    // delta for checkLimits to catch.
    return current - previous;
  }

  /**
   * @return true when a delta cannot be used: negative (the counter was reset or is unknown) or
   *         the maximum counter value
   */
  protected static boolean checkLimits(long delta) {
    // A zero delta passes; only negative values and exactly Long.MAX_VALUE are rejected.
    return delta < 0 || delta == Long.MAX_VALUE;
  }

  /**
   * @return the increases of the counters from the previous to the current readings; every one is
   *         -1 (unknown) when one of them fails the limit check
   */
  protected static long[] computeDeltas(long[] current, long[] previous) {
    // The result is sized from current, so previous must be at least as long, or the loop throws
    // ArrayIndexOutOfBoundsException.
    long[] deltas = new long[current.length];
    for (int i = 0; i < deltas.length; i++) {
      deltas[i] = computeDelta(current[i], previous[i]);
      // One bad counter discards them all: e.g. current {10, 5} and previous {4, 7} give 6 and
      // then -2, so the result is {-1, -1}. Counters after the bad one are never computed.
      if (checkLimits(deltas[i])) {
        Arrays.fill(deltas, -1);
        break;
      }
    }
    return deltas;
  }
}
