/*
 * Holds the WWPNs that have host access to one volume. It is built either as a bare status result
 * or, through the second constructor, as a success with code 0 that carries the list.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIQueryVolumeHostAccessResult implementation.
 */
public class NIQueryVolumeHostAccessResultImpl extends NIConfigResultImpl implements NIQueryVolumeHostAccessResult {
  private static final long serialVersionUID = 1L;

  /**
   * Empty by default, so the status-only constructor leaves getWWPNs and toString with a
   * zero-length array.
   */
  private long[] wwpns = new long[0];

  public NIQueryVolumeHostAccessResultImpl(NIResourceID volume, boolean isSuccessful, long code) {
    super(volume, isSuccessful, code);
  }

  public NIQueryVolumeHostAccessResultImpl(NIResourceID volume, long[] wwpns) {
    this(volume, true, 0L);
    this.wwpns = wwpns;
  }

  public long[] getWWPNs() {
    return wwpns;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString()).append("; WWPNs:");
    // Each WWPN prints as upper-case hex without leading zeros, e.g. 0x500507630A0B1C2DL gives
    // 500507630A0B1C2D. A negative value prints as its full 16-digit two's-complement form.
    for (int i = 0; i < wwpns.length; i++) {
      sb.append(" ").append(Long.toHexString(wwpns[i]).toUpperCase());
    }
    return sb.toString();
  }
}
