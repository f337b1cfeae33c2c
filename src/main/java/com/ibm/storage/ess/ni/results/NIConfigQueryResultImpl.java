package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIDownlevelable;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A NIQueryResult contains information about a particular resource set and the results of an
 * operation as requested by the client.
 * 
 */
public class NIConfigQueryResultImpl extends NIResultImpl implements NIConfigQueryResult,
    Serializable, NIDownlevelable {
  private static final Logger logger = NILoggerFactory.getLogger(NIConfigQueryResultImpl.class);

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * May be null; getSize then reports 0.
   */
  private List resource = null;

  /**
   * Public constructor that accepts a pre-populated List of Object instances.
   * 
   * @param resource List of object instances for querying
   */
  public NIConfigQueryResultImpl(List resource, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    // The list is kept by reference, so the clearing below changes the caller's elements.
    this.resource = resource;

    // Strip the Set methods from the resources in the list
    try {
      if (resource != null) {
        Iterator iter = resource.iterator();
        Object obj;
        boolean startClearing = false;
        while (iter.hasNext()) {
          obj = iter.next();
          if (startClearing || obj instanceof NIResourceImpl) {
            // Once the 1st resource impl instance is encountered, every following element is
            // cleared as well
            startClearing = true;
            ((NIResourceImpl) obj).clearSetMethods();
          }
        }
      }
    } catch (Exception e) {
      // Any exception from clearing is only logged. The result is still built with the list as
      // given.
      logger.throwable(e);
    }
  }

  /**
   * Gets the List of Objects populated by the query.
   * 
   * @return List of the Objects
   */
  public List getResourceList() {
    return resource;
  }

  /**
   * Returns a String that represents the NIQueryResult.
   * 
   * @return String that represents the NIQueryResult
   */
  public String toString() {

    String output = super.toString();
    // Example: a list of 20 elements prints as its count followed by the class name of the first
    // element.
    if (resource != null && resource.size() > 16) {
      // Not logging the entire resource list since it could get really large
      Class resourceClass = resource.get(0).getClass();
      output += "; Resource: " + resource.size() + " instances of " + resourceClass.getName();
    } else {
      // Short lists can be represented as strings
      output += "; Resource: " + resource;
    }

    return output;
  }

  /**
   * Return the actual number of resources in the resource List.
   * 
   * @return int size, indicating the number of resources
   */
  public int getSize() {
    return (this.resource == null) ? 0 : resource.size();
  }

  /**
   * generalized method to create a new NIQueryResult object referencing the NIResults[] list
   * content.
   * 
   * @return NIResult newly populated with the content of the original NIResults[] list
   */
  public Object combine(Object[] results) {
    // Any failed input makes the merged result fail, with the code of the last failed input in
    // array order. Null entries are skipped. An empty array gives a successful, empty result with
    // code 0.
    List queryResList = new ArrayList(0);
    boolean success = true;
    int errorCode = 0;

    for (int i = 0; i < results.length; i++) {
      if (results[i] != null) {
        NIConfigQueryResultImpl queryRes = (NIConfigQueryResultImpl) results[i];
        if (!queryRes.isSuccessful()) {
          success = false;
          errorCode = queryRes.getCode();
        } else {
          // Each successful input must have a non-null resource list. Resources keep array order,
          // and duplicates are dropped by equals.
          Iterator resources = queryRes.getResourceList().iterator();
          Object element;

          while (resources.hasNext()) {
            element = resources.next();
            // Only add resources that are not already in the list
            if (!queryResList.contains(element)) {
              queryResList.add(element);
            }
          }
        }
      }
    }

    return new NIConfigQueryResultImpl(queryResList, success, errorCode);
  }

  /**
   * Converts every resource in the list that supports it to its down-level version.
   */
  public void toDownlevelVersion() {
    // Converts elements in place. Elements that are not NIResource or not NIDownlevelable are left
    // unchanged.
    if (resource != null) {

      Iterator i = resource.iterator();
      Object element;

      while (i.hasNext()) {
        element = i.next();
        if (element instanceof NIResource) {
          NIResource res = (NIResource) element;
          if (res instanceof NIDownlevelable) {
            ((NIDownlevelable) res).toDownlevelVersion();
          }
        }
      }
    }
  }
}
