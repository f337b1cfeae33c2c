package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIMArrayPredictResult;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

public class NIMArrayPredictResultImpl extends NIResultImpl implements
		NIMArrayPredictResult {
	/**
	 * Standard serial version ID.
	 */
	private static final long serialVersionUID = 1L;
	
	private NIMArrayID mArrayID;
	private int numSpares;
	
	/**
	 * Unlike most results, the result values come first here, with success and token last. Callers
	 * passing arguments by position must keep this order.
	 */
	public NIMArrayPredictResultImpl(NIMArrayID mArrayID, int numSpares,
			boolean success, long token) {
		super(success, token);
		this.mArrayID = mArrayID;
		this.numSpares = numSpares;
	}
	
	/**
	 * Obtains the ID of the predicted physical configuration NIResource
	 * object.
	 * @return the ID of the predicted physical configuration NI Resource
	 * object.
	 */
	@Override
	public NIResourceID getResourceID() {
		// The array ID is returned as the general NIResourceID type, so callers needing NIMArrayID
		// methods must cast.
		return mArrayID;
	}
	
	/**
	 * Obtains the number of spares for the predicted RAID array. 
	 * @return the number of spares for the predicted RAID array. 
	 */
	@Override
	public int getNumSpares() {
		return numSpares;
	}
	
	/**
	 * Method getMsgVariables returns the variables to embed into the overall
	 * result status message. This result has none and returns null.
	 * 
	 * @return null
	 */
	public String[] getMsgVariables(){
		return null;
	}
}
