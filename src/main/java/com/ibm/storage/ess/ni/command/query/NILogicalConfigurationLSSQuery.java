package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

import java.io.Serializable;

/**
 * A query of logical subsystems sent over the older communication client: all subsystems of an
 * image, those of one device type, or the listed ones. The server answers with the same query,
 * holding the results.
 */
public class NILogicalConfigurationLSSQuery implements Serializable
{
	private static final long serialVersionUID = 1L;

	private NIESSID essID = null;

	private NIDeviceType deviceType = null;

	private NILSSID[] lssIDs = null;

	private NIConfigQueryResult results = null;

	public NILogicalConfigurationLSSQuery(NIESSID essID)
	{
		this.essID = essID;
	}

	public NILogicalConfigurationLSSQuery(NIESSID essID, NIDeviceType deviceType)
	{
		this.essID = essID;
		this.deviceType = deviceType;
	}

	public NILogicalConfigurationLSSQuery(NILSSID[] lssIDs)
	{
		this.lssIDs = lssIDs;
	}

	public NIConfigQueryResult getResults()
	{
		return results;
	}

	/**
	 * Set by the server that answers the query.
	 */
	public void setResults(NIConfigQueryResult results)
	{
		this.results = results;
	}
}
