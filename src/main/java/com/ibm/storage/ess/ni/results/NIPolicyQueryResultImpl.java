/*
 * Carries the policies found by a security query as a raw list kept by reference. The same list
 * comes back from the getter and is printed by its own toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;

import java.util.List;

/**
 * NIPolicyQueryResult implementation.
 */
public class NIPolicyQueryResultImpl extends NISecurityResultImpl implements NIPolicyQueryResult {
  private static final long serialVersionUID = 1L;

  private List policys;

  public NIPolicyQueryResultImpl(boolean isSuccessful, long code, List policys) {
    super(isSuccessful, code);
    this.policys = policys;
  }

  public List getPolicys() {
    return policys;
  }

  public String toString() {
    return super.toString() + "; policys: " + policys;
  }
}
