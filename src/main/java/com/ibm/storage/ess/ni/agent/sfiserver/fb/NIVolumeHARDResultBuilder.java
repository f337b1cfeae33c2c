/*
 * Builds the results of the HARD apply ioctls, where the volumes are known before sending: one per
 * data set entry, in data set order. volumesOf hands the entries' IDs to the superclass. Each
 * reply's outcome then becomes a plain config result that holds the volume, a success flag and an
 * error code, with nothing read from the reply body.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

/**
 * Builds the per volume results of the HARD apply ioctls, one reply per volume of the data set.
 */
public class NIVolumeHARDResultBuilder extends NIQueryVolumeHARDResultBuilder
{
	public NIVolumeHARDResultBuilder(NIVolumeHARDData[] dataSet)
	{
		// The IDs are collected in a static helper because the super call must come first in a
		// constructor.
		super(volumesOf(dataSet));
	}

	private static NIVolumeID[] volumesOf(NIVolumeHARDData[] dataSet)
	{
		NIVolumeID[] ids = new NIVolumeID[dataSet.length];
		for (int i = 0; i < ids.length; i++)
		{
			// The cast throws ClassCastException if an entry's ID is not a volume ID.
			ids[i] = (NIVolumeID) dataSet[i].getID();
		}
		return ids;
	}

	@Override
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		// The response is deliberately not read; only the outcome flag and error code are kept.
		return new NIConfigResultImpl(id, successful, errorCode);
	}

	@Override
	protected Class getResultType()
	{
		// Matches the type that createResult builds.
		return NIConfigResult.class;
	}
}
