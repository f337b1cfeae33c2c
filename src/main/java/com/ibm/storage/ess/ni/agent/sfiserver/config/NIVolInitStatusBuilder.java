/*
 * Gives NIConfigResultsBuilder the parsing of one volume's initialization status response. A
 * failure carries only its error code, widened to long for the result constructor.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIQueryVolInitStatusImpl;

/**
 * Builds the per volume results of a volume initialization status query (order 0x18, sub-order
 * 0x46). The output data holds flags at +0 (0x80: the volume is being initialized) and the percent
 * of it initialized at +1.
 */
public class NIVolInitStatusBuilder extends NIConfigResultsBuilder
{
	private static final int INITIALIZING = 0x80;

	public NIVolInitStatusBuilder(NIVolumeID[] volumes)
	{
		super(volumes, 1);
	}

	@Override
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		if (!successful)
		{
			return new NIQueryVolInitStatusImpl(id, false, (long) errorCode);
		}
		int output = response.getIndexToOutputData();
		// Only bit 0x80 of the flags byte decides the initializing state, so flags 0x81 still
		// counts as initializing. The percent byte at +1 is passed on as read, without regard to
		// the flag.
		return new NIQueryVolInitStatusImpl(id, (response.getIntValueFromByteArray(output, 1) & INITIALIZING) != 0,
				response.getIntValueFromByteArray(output + 1, 1));
	}

	@Override
	protected Class getResultType()
	{
		return NIQueryVolInitStatus.class;
	}
}
