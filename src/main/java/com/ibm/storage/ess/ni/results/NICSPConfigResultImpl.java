package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A NICSPConfigResultImpl contains information about a particular CSP resource and the results of an
 * operation as requested by the client.
 * 
 */
public class NICSPConfigResultImpl extends NIConfigResultImpl implements NICSPConfigResult {
  private static final long serialVersionUID = 1L;

  /**
   * Stored as given and not validated here.
   */
  private int location;

  /**
   * False until setRollbackFlag is called; no constructor sets it.
   */
  private boolean rollbackFlag;

  /**
   * Public constructor that accepts all the parameters needed to populate this class.
   * 
   * @param resource NIResourceID associated with the result
   * @param isSuccessful whether or not the operation was successful (boolean)
   * @param code result code (int)
   * @param loc The location of the resource
   */
  public NICSPConfigResultImpl(NIResourceID resource, boolean isSuccessful, long code, int loc) {
    super(resource, isSuccessful, code);
    location = loc;
  }

  public NICloudServiceProviderID getResourceID() {
    return (NICloudServiceProviderID) super.getResourceID();
  }

  /**
   * Gets the location associated with the resource specified in the AffectedID resource, if
   * applicable.
   * 
   * @return location as int
   */
  public int getLocation() {
    return location;
  }


  /**
   * Set the rollback flag if the error should initiate a rollbackLastOperation request.
   * 
   * @param flag Indicates the implementation of a rollback is required (boolean)
   */
  public void setRollbackFlag(boolean flag) {
    this.rollbackFlag = flag;
  }

  /**
   * Was a rollback initiated on the previous command?
   * 
   * @return boolean indicating a rollback request is initiated if the error occurred
   */
  public boolean isRollback() {
    return rollbackFlag;
  }

  /**
   * Return a String that represents the NIResult instance.
   * 
   * @return NIResult String
   */
  public String toString() {
    // Example output ending: "; Location: 3; rollbackFlag: false".
    String str = super.toString() + "; Location: " + location;
    str += "; rollbackFlag: " + rollbackFlag;
    return str;
  }
}
