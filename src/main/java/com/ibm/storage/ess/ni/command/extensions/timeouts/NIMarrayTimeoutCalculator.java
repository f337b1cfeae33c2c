/*
 * Supplies the timeout for NIMArrayConfigService methods other than predictAssignment. Both paths
 * of the method-based form return ASSIGN_WITHOUT_PREDICT_TIMEOUT, which is 2 × 15 = 30 minutes for
 * any method. The no-argument form returns 5 minutes.
 */
package com.ibm.storage.ess.ni.command.extensions.timeouts;

import java.lang.reflect.Method;

public class NIMarrayTimeoutCalculator implements NITimeoutCalculator {
	
	private static final String METHOD_ASSIGN = "assign";

	public NIMarrayTimeoutCalculator() {}

	@Override
	public long calculateTimeout(Method method, Object[] args) {
		long timeout = NITimeoutConstants.ASSIGN_WITHOUT_PREDICT_TIMEOUT;
		timeout = calculateTimeoutForAssignMethod(method, args);
		
		return timeout;
	}

	@Override
	public long calculateTimeout() {
		return NITimeoutConstants.SET_SUBSCRIBER_TIMEOUT;
	}

	/**
	 * Calculate timeout for the assign method.
	 */
	private long calculateTimeoutForAssignMethod(Method method, Object[] args) {
		long timeout = NITimeoutConstants.ASSIGN_WITHOUT_PREDICT_TIMEOUT;
		// A null method, or any name other than "assign", keeps the same 30-minute value.
		if(method != null && METHOD_ASSIGN.equals(method.getName())) {
			timeout = NITimeoutConstants.ASSIGN_WITHOUT_PREDICT_TIMEOUT;
		}
		return timeout;
	}
}
