/*
 * Static helpers for the audit log writers; the class is never instantiated.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

/**
 * Helpers of the audit log writers.
 */
public class NIAuditLogUtil
{
	private NIAuditLogUtil()
	{
	}

	/**
	 * @return where the entries are logged: the name of this HMC (e.g. "HMC1")
	 */
	public static String getLogLocation()
	{
		// Returns whatever server name the message router metadata holds.
		return NIMessageRouterMetaData.getEssServerName();
	}
}
