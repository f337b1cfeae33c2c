package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIRankSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.util.List;

/**
 * NIRankSamplesResult implementation
 *
 */
public class NIRankSamplesResultImpl extends NISamplesResultImpl implements NIRankSamplesResult {

	/**
	 * serialVersionUID constant
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * rankID instance variable
	 */
	private NIRankID rankID;
	
	/**
	 * mArrayID instance variable
	 */
	private NIMArrayID mArrayID;

	/**
	 * Construct a NIRankSamplesResultImpl object with the specified 
	 * rankID, mArrayID, samples, success, and timestamp.
	 *
	 * @param rankID		rank ID for this result
	 * @param mArrayID		marray ID for this result
	 * @param samples		List of Samples for this NIRankSamplesResult
	 * @param success		Success value for this NIRankSamplesResult
	 * @param timestamp		Timestamp in milliseconds from Epoch
	 * 						for this NIRankSamplesResult
	 */
	public NIRankSamplesResultImpl(NIRankID rankID, NIMArrayID mArrayID, 
					List samples, boolean success, long timestamp) {
				
		// The samples list is handed to the superclass unchanged.
		super(samples, success, timestamp);		
		// Both IDs are stored as given, without null checks.
		this.rankID = rankID;
		this.mArrayID = mArrayID;
		
	}

	/**
	 * Get rank ID for this result
	 * 
	 * @return NIRankID
	 */
	public NIRankID getRankID() {
		
		return this.rankID;
	
	}
	
	/**
	 * Get mArray ID for this rank result
	 * 
	 * @return NIMArrayID
	 */
	public NIMArrayID getMArrayID() {
		
		return this.mArrayID;
		
	}
}
