/*
 * Syslog configuration query result that hands its resource list, success flag and timestamp
 * straight to NIConfigQueryResultImpl.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISyslogConfigQueryResult;

import java.util.List;

public class NISyslogConfigQueryResultImpl extends NIConfigQueryResultImpl
implements NISyslogConfigQueryResult {
	
	private static final long serialVersionUID = 1L;

	public NISyslogConfigQueryResultImpl(List resourceList, boolean success,
			long timestamp) {
		super(resourceList, success, timestamp);
	}
	
	/**
	 * Delegates to the base class, returning the list it stored.
	 */
	public List getResourceList(){
		return super.getResourceList();
	}

}
