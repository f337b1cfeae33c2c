/*
 * Lists the host's user names. The failure constructor keeps an empty array, and the names
 * constructor fixes success with code 0.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIHostUserNamesResult;

/**
 * NIHostUserNamesResult implementation.
 */
public class NIHostUserNamesResultImpl extends NIResultImpl implements NIHostUserNamesResult {
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty so that the failure constructor leaves getters and toString with no names rather
   * than null.
   */
  private String[] userNames = new String[0];

  public NIHostUserNamesResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIHostUserNamesResultImpl(String[] userNames) {
    super(true, 0L);
    this.userNames = userNames;
  }

  public String[] getUserNames() {
    return userNames;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString()).append(";");
    // Each name follows a space, so names a and b give the base text then ; a b, and an empty
    // array leaves only the semicolon. toString needs a non-null array from the names constructor.
    for (int i = 0; i < userNames.length; i++) {
      sb.append(" ").append(userNames[i]);
    }
    return sb.toString();
  }
}
