/*
 * Maps a logical subsystem query onto one getLogicalSubsystems overload of the logical
 * configuration service. The constructor used decides which fields are set. getServiceMethod picks
 * the matching overload, getArguments builds the arguments in the same order, and the answering
 * server stores the outcome with setResults.
 */
package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.Serializable;
import java.lang.reflect.Method;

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

	/**
	 * Null until the server answers.
	 */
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

	/**
	 * The call of the logical configuration service that answers the query.
	 */
	public Method getServiceMethod() throws NoSuchMethodException
	{
		// The list is checked first, so it wins over the image; a null list falls through to the
		// image branches.
		if (lssIDs != null)
		{
			return NILogicalConfigurationService.class.getMethod("getLogicalSubsystems", NILSSID[].class);
		}
		// A null device type selects the image-only overload. getMethod throws
		// NoSuchMethodException if the interface lacks that overload.
		return (deviceType == null) ? NILogicalConfigurationService.class.getMethod("getLogicalSubsystems", NIESSID.class)
				: NILogicalConfigurationService.class.getMethod("getLogicalSubsystems", NIESSID.class, NIDeviceType.class);
	}

	/**
	 * The arguments of the service call.
	 */
	public Object[] getArguments()
	{
		if (lssIDs != null)
		{
			// The array is wrapped as the single argument so that invoke does not spread its
			// elements over several parameters.
			return new Object[] { lssIDs };
		}
		// Follows the same branch order as getServiceMethod, so the arguments match the parameter
		// types.
		return (deviceType == null) ? new Object[] { essID } : new Object[] { essID, deviceType };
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
