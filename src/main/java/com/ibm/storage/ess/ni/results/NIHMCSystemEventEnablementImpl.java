/*
 * Reports whether system events are enabled on one HMC and whether two HMCs are configured. When
 * both HMCs answer, combine picks one answer to stand for the pair, so a single enabled HMC makes
 * the merged answer enabled.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIHMCSystemEventEnablement;

/**
 * NIHMCSystemEventEnablement implementation.
 */
public class NIHMCSystemEventEnablementImpl extends
    NIResultImpl implements NIHMCSystemEventEnablement {
  private static final long serialVersionUID = 1L;

  private boolean dualHMCsConfigured;
  private int HMC;
  private boolean systemEventEnabled;

  public NIHMCSystemEventEnablementImpl(boolean isSuccessful, long code, boolean dualHMCsConfigured,
      int HMC, boolean systemEventEnabled) {
    super(isSuccessful, code);
    this.dualHMCsConfigured = dualHMCsConfigured;
    this.HMC = HMC;
    this.systemEventEnabled = systemEventEnabled;
  }

  public boolean isDualHMCsConfigured() {
    return dualHMCsConfigured;
  }

  public int getHMC() {
    return HMC;
  }

  public boolean isSystemEventEnabled() {
    return systemEventEnabled;
  }

  /**
   * The answers of both HMCs merge into that of an HMC with system events enabled, else the first.
   */
  public Object combine(Object[] results) {
    Object first = null;
    for (int i = 0; i < results.length; i++) {
      // Each non-null entry is cast to this class, so every element must be one of these or the
      // cast throws. For example, [A disabled, B enabled] returns B, [null, A disabled] returns A,
      // and an empty or all-null array returns null.
      if (results[i] != null && ((NIHMCSystemEventEnablementImpl) results[i]).systemEventEnabled) {
        return results[i];
      }
      // A null entry leaves first unset, so the next entry takes its place and first ends as the
      // first non-null answer.
      if (first == null) {
        first = results[i];
      }
    }
    return first;
  }

  public String toString() {
    return super.toString() + "; dualHMCsConfigured: " + dualHMCsConfigured + "; HMC: " + HMC
        + "; systemEventEnabled: " + systemEventEnabled;
  }
}
