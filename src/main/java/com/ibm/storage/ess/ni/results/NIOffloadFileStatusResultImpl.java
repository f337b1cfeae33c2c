package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIOffloadFileStatusResult;

/**
 *Class NIOffloadFileStatusResultImpl provides implementation of the NIOffloadFileStatusResult
 * interface. 
 *
 */
public class NIOffloadFileStatusResultImpl extends NIResultImpl implements
		NIOffloadFileStatusResult {
	
	/**
	 * Standard serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * the status of the file
	 */
	private int status;

	
	public NIOffloadFileStatusResultImpl(boolean success, long token, int status){
	
		super(success, token);
		// The status is stored as given, with no range check, and getStatus returns it unchanged.
		this.status = status;
	}

	/**
	 * Method getStatus returns the status of a file.
	 * @return status of the file
	 */
	@Override
	public int getStatus() {
		return status;
	}
}
