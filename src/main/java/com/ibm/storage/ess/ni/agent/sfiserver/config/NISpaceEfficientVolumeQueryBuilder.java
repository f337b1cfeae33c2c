/*
 * Gives NIConfigResultsBuilder the parsing of one volume's space efficient query response into a
 * result. A failed response yields a result that carries only its error code.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIQuerySpaceEfficientVolumeResultImpl;

/**
 * Builds the per volume results of a space efficient volume query (order 0x18, sub-order 0x52).
 * The output data holds flags at +0 (0x80: the space allocation is not available) and the space
 * allocated to the volume from the extent pool repository at +4 (4 bytes, in GB or MB as the
 * request asked).
 */
public class NISpaceEfficientVolumeQueryBuilder extends NIConfigResultsBuilder
{
	private static final int SPACE_ALLOC_NOT_AVAILABLE = 0x80;

	public NISpaceEfficientVolumeQueryBuilder(NIVolumeID[] volumes)
	{
		super(volumes, 1);
	}

	@Override
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		if (!successful)
		{
			return new NIQuerySpaceEfficientVolumeResultImpl(id, false, errorCode);
		}
		int output = response.getIndexToOutputData();
		// Only bit 0x80 of the first byte is tested, so flags 0xC0 and 0x80 both mark the
		// allocation as not available while 0x40 does not. The allocation value is passed on as
		// read, even when that flag is set.
		return new NIQuerySpaceEfficientVolumeResultImpl(id, true, 0,
				(response.getIntValueFromByteArray(output, 1) & SPACE_ALLOC_NOT_AVAILABLE) != 0,
				response.getIntValueFromByteArray(output + 4, 4));
	}

	@Override
	protected Class getResultType()
	{
		return NIQuerySpaceEfficientVolumeResult.class;
	}
}
