/*
 * Attaches an array of recommended actions to the pool's resource ID and to the status kept by the
 * superclass; the array is stored and returned as given.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The configuration actions recommended for an extent pool; the resource ID is the pool.
 */
public class NIQueryConfigActionsResultImpl extends NIConfigResultImpl {
  private static final long serialVersionUID = 1L;

  private NIQueryConfigAction[] configActions;

  public NIQueryConfigActionsResultImpl(NIResourceID resource, boolean isSuccessful, long code,
      NIQueryConfigAction[] configActions) {
    super(resource, isSuccessful, code);
    this.configActions = configActions;
  }

  public NIQueryConfigAction[] getConfigActions() {
    return configActions;
  }

  public String toString() {
    // Arrays.toString prints each action through its own toString, or prints null when no array
    // was given.
    return super.toString() + "; configActions: " + java.util.Arrays.toString(configActions);
  }
}
