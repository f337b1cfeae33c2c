/*
 * Reports a policy request's outcome and the policy it concerned. The user security actions are
 * not part of construction and are attached later through the setter.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.util.Vector;

/**
 * NIPolicyResult implementation. It can carry the user security actions the request caused, which
 * the audit log records one by one.
 */
public class NIPolicyResultImpl extends NISecurityResultImpl implements NIPolicyResult {
  private static final long serialVersionUID = 1L;

  private NIAuthenticationPolicyID policyID;

  /**
   * Null when the request caused no user security action.
   */
  private Vector userSecurityActions;

  public NIPolicyResultImpl(boolean isSuccessful, long code, NIAuthenticationPolicyID policyID) {
    super(isSuccessful, code);
    this.policyID = policyID;
  }

  public NIAuthenticationPolicyID getPolicyID() {
    return policyID;
  }

  public Vector getUserSecurityActions() {
    return userSecurityActions;
  }

  /**
   * Called after construction, since the constructor does not take the actions. The caller's
   * Vector is stored by reference, and toString leaves it out.
   */
  public void setUserSecurityActions(Vector userSecurityActions) {
    this.userSecurityActions = userSecurityActions;
  }

  public String toString() {
    return super.toString() + "; Policy: " + policyID;
  }
}
