/*
 * Lists the WWPNs the query returns as raw longs. A failed query keeps the empty starting array,
 * so its toString shows only the status and a semicolon.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;

/**
 * NIQueryKnownWWPNResult implementation.
 */
public class NIQueryKnownWWPNResultImpl extends NIResultImpl implements NIQueryKnownWWPNResult {
  private static final long serialVersionUID = 1L;

  private long[] wwpns = new long[0];

  public NIQueryKnownWWPNResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIQueryKnownWWPNResultImpl(long[] wwpns) {
    super(true, 0L);
    this.wwpns = wwpns;
  }

  public long[] getWWPNs() {
    return wwpns;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString()).append(";");
    for (int i = 0; i < wwpns.length; i++) {
      // Each WWPN prints as unpadded upper-case hex, so 255 gives FF. A negative long prints as
      // its sixteen-digit two's complement, so -1 gives FFFFFFFFFFFFFFFF.
      sb.append(" ").append(Long.toHexString(wwpns[i]).toUpperCase());
    }
    return sb.toString();
  }
}
