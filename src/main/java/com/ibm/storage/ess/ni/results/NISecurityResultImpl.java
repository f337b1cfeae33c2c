/*
 * Base of the security results: it adds a setter, so the code can be replaced after construction,
 * and convertErrorToAlternate, which always returns 1.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;

/**
 * Result of a security request. Requests are also run on the peer HMC; a failure the peer reports
 * can be given a code of its own there (convertErrorToAlternate) and the code can be replaced.
 */
public class NISecurityResultImpl extends NIResultImpl implements NISecurityResult {
  private static final long serialVersionUID = 1L;

  public NISecurityResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  /**
   * Writes the protected field directly. getCode then returns the low 32 bits of the new value,
   * while isSuccessful keeps its original value.
   */
  public void setCode(long code) {
    this.code = code;
  }

  /**
   * Gives the code that reports this failure as a failure on the alternate (peer) HMC. No NI code
   * has such an alternate form, so this returns 1, which tells the caller to keep the code.
   */
  public int convertErrorToAlternate() {
    return 1;
  }
}
