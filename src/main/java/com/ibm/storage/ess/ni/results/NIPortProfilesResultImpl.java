/*
 * Carries a list of port profile names, or an empty list with a failure status when built from the
 * status-only constructor.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPortProfilesResult;

/**
 * NIPortProfilesResult implementation.
 */
public class NIPortProfilesResultImpl extends NIResultImpl implements NIPortProfilesResult {
  private static final long serialVersionUID = 1L;

  private String[] portProfiles = new String[0];

  public NIPortProfilesResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIPortProfilesResultImpl(String[] portProfiles) {
    super(true, 0L);
    // Success is fixed at true with code 0. The array is kept as given, so toString needs it to be
    // non-null.
    this.portProfiles = portProfiles;
  }

  public String[] getPortProfiles() {
    return portProfiles;
  }

  /**
   * Prints the superclass text and a semicolon, then each profile after a space; a failed result
   * ends at the semicolon.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString()).append(";");
    for (int i = 0; i < portProfiles.length; i++) {
      sb.append(" ").append(portProfiles[i]);
    }
    return sb.toString();
  }
}
