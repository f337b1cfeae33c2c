/*
 * Holds one volume's performance counters as read from a node, together with the success flag and
 * code of NIResultImpl. The constructor copies a fourteen-entry array once, and each getter reads
 * one fixed slot of it. The slot order here must therefore match the order in which callers fill
 * the array, and the order in which NIVolumeSampleDataImpl reads the getters back. The same object
 * serves both result interfaces it implements.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The counters of a volume since the node started counting, read on the node numbered by the data
 * location, in the order of the getters: requests and hits, accumulated times (16 ms increments)
 * and bytes (128 KB increments).
 */
public class NIVolumePerformanceResultImpl extends NIResultImpl implements
    NIVolumePerformanceResult, NIVolumePerformanceForSampleResult {
  private static final long serialVersionUID = 1L;

  private NIVolumeID volume;
  private int dataLocation;
  private long[] counters;

  /**
   * @param counters the fourteen counters in the order of the getters
   */
  public NIVolumePerformanceResultImpl(NIVolumeID volume, int dataLocation, long[] counters,
      boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.volume = volume;
    this.dataLocation = dataLocation;
    // The array is cloned so later changes to the caller's array do not reach this result. A null
    // array fails here. An array shorter than fourteen entries fails only when a getter asks for a
    // missing slot: a ten-entry array, for example, fails at getAccumulatedReadTime (slot 10).
    this.counters = counters.clone();
  }

  public NIVolumeID getVolume() {
    return volume;
  }

  public int getDataLocation() {
    return dataLocation;
  }

  public long getSequentialReadRequests() {
    return counters[0];
  }

  public long getSequentialWriteRequests() {
    return counters[1];
  }

  public long getSequentialReadHits() {
    return counters[2];
  }

  public long getNonSequentialReadRequests() {
    return counters[3];
  }

  public long getNonSequentialWriteRequests() {
    return counters[4];
  }

  public long getNonSequentialReadHits() {
    return counters[5];
  }

  public long getCacheFastWriteReadRequests() {
    return counters[6];
  }

  public long getCacheFastWriteRequests() {
    return counters[7];
  }

  public long getCacheFastWriteReadHits() {
    return counters[8];
  }

  public long getNVSSpaceDelayingDFW() {
    return counters[9];
  }

  public long getAccumulatedReadTime() {
    return counters[10];
  }

  public long getAccumulatedWriteTime() {
    return counters[11];
  }

  public long getBytesRead() {
    return counters[12];
  }

  public long getBytesWritten() {
    return counters[13];
  }

  public String toString() {
    // Prints the raw counters in slot order, followed by the fields of NIResultImpl.
    return "NIVolumePerformanceResult: [ volume = " + volume + ", dataLocation = " + dataLocation
        + ", counters = " + java.util.Arrays.toString(counters) + "; " + super.toString() + " ]";
  }
}
