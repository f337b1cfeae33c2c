package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISyslogTLSQueryResult;

import java.util.List;

/**
 * This class implements the NISyslogTLSQueryResult interface
 * 
 *
 */
public class NISyslogTLSQueryResultImpl extends NIConfigQueryResultImpl
implements NISyslogTLSQueryResult {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Simple constructor to set the resource list
	 * @param resourceList
	 * @param success
	 * @param timestamp
	 */
	public NISyslogTLSQueryResultImpl(List resourceList, boolean success,
			long timestamp) {
		// All state lives in NIConfigQueryResultImpl; this class adds only the
		// NISyslogTLSQueryResult type.
		super(resourceList, success, timestamp);
	}

}
