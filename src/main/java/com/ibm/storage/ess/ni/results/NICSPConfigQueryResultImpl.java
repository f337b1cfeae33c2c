package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICSPConfigQueryResult;

import java.util.List;

/**
 * 
 * This class is exclusively available for the CSP system. It should NEVER be instantiated from
 * within an application since Result objects values should ONLY be populated at the NI layer. This
 * warning is true for all classes in the com.ibm.storage.ess.ni.results package.
 * 
 */
public class NICSPConfigQueryResultImpl extends NIConfigQueryResultImpl implements
    NICSPConfigQueryResult {

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Public constructor that accepts a pre-populated List of Object instances.
   * 
   * @param resource List of object instances for querying
   */
  public NICSPConfigQueryResultImpl(List resource, boolean isSuccessful, long code) {
    // Status and code pass through unchanged. The superclass constructor also strips set methods
    // from resource elements.
    super(resource, isSuccessful, code);
  }

  /**
   * generalized method to create a new NIQueryResult object referencing the NIResults[] list
   * content.
   * 
   * @param results NIResults[] results
   * @return NIResult newly populated with the content of the original NIResults[] list
   */
  public Object combine(Object[] results) {
    // Null entries are skipped, and if every entry is null the result is null. The first result
    // with a list becomes the base, and later lists are appended to that base list in place.
    NICSPConfigQueryResult cspResult = null;
    for (int i = 0; i < results.length; i++) {
      if (results[i] != null) {
        NICSPConfigQueryResult cspResultX = (NICSPConfigQueryResult) results[i];

        if (cspResult == null || cspResult.getResourceList() == null) {
          cspResult = cspResultX;
        } else {
          if (cspResultX.getResourceList() != null) {
            cspResult.getResourceList().addAll(cspResultX.getResourceList());
          }
          // Mark the combined result as successful if either of the two results succeeded
          if (cspResult.isSuccessful() || cspResultX.isSuccessful()) {
            // The new result shares the same list and reports code 0. If both sides failed, the
            // base keeps its own status and code.
            cspResult = new NICSPConfigQueryResultImpl(cspResult.getResourceList(), true, 0);
          }
        }
      }
    }
    return cspResult;
  }
}
