package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIResult;

import java.io.Serializable;

/**
 * Base of the results: the success flag and the result code. Codes are given as long (the NI codes
 * are 32-bit values written as negative longs) and read back as int.
 */
public class NIResultImpl implements NIResult, Serializable {
  private static final long serialVersionUID = 1L;

  private boolean successful;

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
    return (int) code;
  }

  /**
   * Example: "Successful: false; Code: 0xBE741624".
   */
  public String toString() {
    return "Successful: " + successful + "; Code: 0x"
        + Integer.toHexString(getCode()).toUpperCase();
  }
}
