package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A NIConfigResultImpl contains information about a particular resource and the results of an
 * operation as requested by the client.
 * 
 */
public class NIConfigResultImpl extends NIResultImpl implements NIConfigResult, NIResult {
  /**
   * Serial Version Uid
   */
  private static final long serialVersionUID = 1L;

  /**
   * May be null; toString then prints "null".
   */
  private NIResourceID id;


  /**
   * Public constructor that accepts all the parameters needed to populate this class.
   * 
   * @param resource NIResourceID associated with the result
   * @param isSuccessful whether or not the operation was successful (boolean)
   * @param code result code (int)
   */
  public NIConfigResultImpl(NIResourceID resource, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    id = resource;
  }

  /**
   * For callers that hold the resource as an Object; it must be an NIResourceID or null.
   */
  public NIConfigResultImpl(Object resource, boolean isSuccessful, long code) {
    this((NIResourceID) resource, isSuccessful, code);
  }

  /**
   * Gets the resource associated with this result.
   * 
   * @return NIResourceID associated with the result
   */
  public NIResourceID getResourceID() {
    return id;
  }

  /**
   * Return a String that represents the NIResult instance.
   * 
   * @return NIResult String
   */
  public String toString() {
    return super.toString() + "; Resource ID: " + id;
  }

  /**
   * Variables for the error message. Null unless given through the four-argument constructor or
   * setMsgVariables. The array is stored by reference.
   */
  private String[] errMsg = null;

  public NIConfigResultImpl(NIResourceID resource, boolean isSuccessful, long code, String[] msg) {
    this(resource, isSuccessful, code);
    errMsg = msg;
  }

  public void setMsgVariables(String[] msg) {
    errMsg = msg;
  }

  public String[] getMsgVariables() {
    return errMsg;
  }
}
