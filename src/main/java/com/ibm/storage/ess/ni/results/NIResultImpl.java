/*
 * Base of every result: it stores the success flag and a long code and merges the answers of
 * several servers into one. Subclasses add their own data and usually put super.toString() before
 * or after their own text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.io.Serializable;

/**
 * Base of the results: the success flag and the result code. Codes are given as long (the NI codes
 * are 32-bit values written as negative longs) and read back as int.
 */
public class NIResultImpl implements NIResult, NICombinable, Serializable {
  private static final long serialVersionUID = 1L;

  private boolean successful;

  /**
   * Protected so that subclasses, such as the security results, can replace the code after
   * construction.
   */
  protected long code;

  public NIResultImpl(boolean isSuccessful, long code) {
    this.successful = isSuccessful;
    this.code = code;
  }

  public boolean isSuccessful() {
    return successful;
  }

  /**
   * @return the result code, truncated to its 32 bits
   */
  public int getCode() {
    // Keeps only the low 32 bits, e.g. a code of 0x100000005L reads back as 5.
    return (int) code;
  }

  /**
   * The answers of the servers a request went to, as one: the last failed answer when one failed,
   * else the last answer. Null entries (no answer) are skipped.
   */
  public Object combine(Object[] results) {
    Object combined = null;
    for (int i = 0; i < results.length; i++) {
      // A failed entry always replaces the current one; a successful entry replaces it only while
      // nothing has failed yet. E.g. [ok1, fail1, ok2, fail2] gives fail2, [ok1, ok2] gives ok2,
      // and an empty or all-null array gives null. Entries that are not NIResult count as
      // successes.
      if (results[i] != null && (failed(results[i]) || !failed(combined))) {
        combined = results[i];
      }
    }
    return combined;
  }

  private static boolean failed(Object result) {
    return (result instanceof NIResult) && !((NIResult) result).isSuccessful();
  }

  /**
   * Example: "Successful: false; Code: 0xBE741624".
   */
  public String toString() {
    return "Successful: " + successful + "; Code: 0x"
        + Integer.toHexString(getCode()).toUpperCase();
  }
}
