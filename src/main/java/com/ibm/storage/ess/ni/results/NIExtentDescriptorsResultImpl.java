/*
 * Reports the real and virtual extent descriptors of one extent pool, together with the base
 * success flag and code. The constructor stores all three references as given, each getter returns
 * one of them, and toString prints each after the base text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * NIExtentDescriptorsResult implementation.
 */
public class NIExtentDescriptorsResultImpl extends
    NIResultImpl implements NIExtentDescriptorsResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID extentPoolID;
  /**
   * Nothing here checks for null: a null descriptor comes back as null from its getter and prints
   * as "null" in toString.
   */
  private NIRealExtentDescriptor realExtentDescriptor;
  private NIVirtualExtentDescriptor virtualExtentDescriptor;

  public NIExtentDescriptorsResultImpl(boolean isSuccessful, long code, NIExtentPoolID extentPoolID,
      NIRealExtentDescriptor realExtentDescriptor,
      NIVirtualExtentDescriptor virtualExtentDescriptor) {
    super(isSuccessful, code);
    this.extentPoolID = extentPoolID;
    this.realExtentDescriptor = realExtentDescriptor;
    this.virtualExtentDescriptor = virtualExtentDescriptor;
  }

  public NIExtentPoolID getExtentPoolID() {
    return extentPoolID;
  }

  public NIRealExtentDescriptor getRealExtentDescriptor() {
    return realExtentDescriptor;
  }

  public NIVirtualExtentDescriptor getVirtualExtentDescriptor() {
    return virtualExtentDescriptor;
  }

  /**
   * Relies on each descriptor's own toString for its text, so what this prints depends on those
   * classes.
   */
  public String toString() {
    return super.toString() + "; extentPoolID: " + extentPoolID + "; realExtentDescriptor: "
        + realExtentDescriptor + "; virtualExtentDescriptor: " + virtualExtentDescriptor;
  }
}
