/*
 * Wraps a password in a result that is always successful with code 0. The class adds no toString
 * of its own, so the password is not appended to the result text here.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPasswordResult;

/**
 * NIPasswordResult implementation.
 */
public class NIPasswordResultImpl extends NIResultImpl implements NIPasswordResult {
  private static final long serialVersionUID = 1L;

  private String password;

  public NIPasswordResultImpl(String password) {
    super(true, 0L);
    this.password = password;
  }

  public String getPassword() {
    return password;
  }
}
