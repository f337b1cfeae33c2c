/*
 * Reports whether one volume is initializing and how far it has got. The second constructor always
 * records success with code 0 by way of the first. A failed result leaves initializing false and
 * percentComplete at 0, so check the status before reading the progress values.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIQueryVolInitStatus implementation.
 */
public class NIQueryVolInitStatusImpl extends NIConfigResultImpl implements NIQueryVolInitStatus {
  private static final long serialVersionUID = 1L;

  private boolean initializing;
  private int percentComplete;

  public NIQueryVolInitStatusImpl(NIResourceID volume, boolean isSuccessful, long code) {
    super(volume, isSuccessful, code);
  }

  public NIQueryVolInitStatusImpl(NIResourceID volume, boolean initializing, int percentComplete) {
    this(volume, true, 0L);
    this.initializing = initializing;
    this.percentComplete = percentComplete;
  }

  public boolean isInitializing() {
    return initializing;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  public String toString() {
    return super.toString() + "; initializing: " + initializing + "; percent complete: " + percentComplete;
  }
}
