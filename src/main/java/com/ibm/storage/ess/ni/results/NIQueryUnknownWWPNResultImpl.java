/*
 * Lists the WWPNs reported as unknown, as raw longs, next to the query status. A failed query
 * keeps the empty starting array.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;

/**
 * NIQueryUnknownWWPNResult implementation.
 */
public class NIQueryUnknownWWPNResultImpl extends NIResultImpl implements NIQueryUnknownWWPNResult {
  private static final long serialVersionUID = 1L;

  private long[] wwpns = new long[0];

  public NIQueryUnknownWWPNResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIQueryUnknownWWPNResultImpl(long[] wwpns) {
    super(true, 0L);
    this.wwpns = wwpns;
  }

  public long[] getWWPNs() {
    return wwpns;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString()).append(";");
    for (int i = 0; i < wwpns.length; i++) {
      // Hex digits are upper-cased and not padded, so 4096 prints as 1000. A negative value prints
      // all sixteen digits.
      sb.append(" ").append(Long.toHexString(wwpns[i]).toUpperCase());
    }
    return sb.toString();
  }
}
