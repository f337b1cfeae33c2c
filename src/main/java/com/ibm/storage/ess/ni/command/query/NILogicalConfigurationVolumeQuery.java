/*
 * Maps a volume query onto one getVolumes overload of the logical configuration service. Only the
 * fields set by the chosen constructor are non-null. getServiceMethod and getArguments test them
 * in the same order to pick the overload and build its arguments. The server fills in the outcome
 * through setResults.
 */
package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * A query of volumes sent over the older communication client: all volumes of an image, those of
 * one device type, those of one logical subsystem, or the listed ones. The server answers with the
 * same query, holding the results.
 */
public class NILogicalConfigurationVolumeQuery implements Serializable
{
	private static final long serialVersionUID = 1L;

	private NIESSID essID = null;

	private NIDeviceType deviceType = null;

	private NILSSID lssID = null;

	private NIVolumeID[] volumeIDs = null;

	/**
	 * Null until the server answers.
	 */
	private NIConfigQueryResult results = null;

	public NILogicalConfigurationVolumeQuery(NIESSID essID)
	{
		this.essID = essID;
	}

	public NILogicalConfigurationVolumeQuery(NIESSID essID, NIDeviceType deviceType)
	{
		this.essID = essID;
		this.deviceType = deviceType;
	}

	public NILogicalConfigurationVolumeQuery(NILSSID lssID)
	{
		this.lssID = lssID;
	}

	public NILogicalConfigurationVolumeQuery(NIVolumeID[] volumeIDs)
	{
		this.volumeIDs = volumeIDs;
	}

	/**
	 * The call of the logical configuration service that answers the query.
	 */
	public Method getServiceMethod() throws NoSuchMethodException
	{
		// Checked in the order list, subsystem, device type, image. For example, a query built
		// from a null subsystem ends up calling getVolumes with a null image.
		if (volumeIDs != null)
		{
			return NILogicalConfigurationService.class.getMethod("getVolumes", NIVolumeID[].class);
		}
		if (lssID != null)
		{
			return NILogicalConfigurationService.class.getMethod("getVolumes", NILSSID.class);
		}
		// A null device type selects the image-only overload. getMethod throws
		// NoSuchMethodException if the interface lacks that overload.
		return (deviceType == null) ? NILogicalConfigurationService.class.getMethod("getVolumes", NIESSID.class)
				: NILogicalConfigurationService.class.getMethod("getVolumes", NIESSID.class, NIDeviceType.class);
	}

	/**
	 * The arguments of the service call.
	 */
	public Object[] getArguments()
	{
		if (volumeIDs != null)
		{
			// The array is wrapped as the single argument so that invoke does not spread its
			// elements over several parameters.
			return new Object[] { volumeIDs };
		}
		if (lssID != null)
		{
			return new Object[] { lssID };
		}
		// Must keep the branch order of getServiceMethod so the arguments match the parameter
		// types of the chosen overload.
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
