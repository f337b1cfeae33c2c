/*
 * Wraps a byte array with the base success flag and code; the array is stored and returned by
 * reference, so changes made to it show through.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIEKMResult;

/**
 * NIEKMResult implementation.
 */
public class NIEKMResultImpl extends NIResultImpl implements NIEKMResult {
  private static final long serialVersionUID = 1L;

  private byte[] data;

  public NIEKMResultImpl(byte[] data, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
