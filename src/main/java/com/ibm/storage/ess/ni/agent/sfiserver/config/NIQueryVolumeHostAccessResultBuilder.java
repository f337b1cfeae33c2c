/*
 * Gives NIConfigResultsBuilder the way one volume's response becomes a result. A failed response
 * keeps only its error code; a successful one is parsed into the list of logged-in WWPNs.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIQueryVolumeHostAccessResultImpl;

import java.nio.ByteBuffer;

/**
 * Builds the per volume results of a volume host access query (order 0x18, sub-order 0x1C). The
 * output data holds the count of host ports logged in to the volume at +0 (2 bytes) and from +4
 * their WWPNs (8 bytes each).
 */
public class NIQueryVolumeHostAccessResultBuilder extends NIConfigResultsBuilder
{
	public NIQueryVolumeHostAccessResultBuilder(NIVolumeID[] volumes)
	{
		super(volumes, 1);
	}

	@Override
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		if (!successful)
		{
			return new NIQueryVolumeHostAccessResultImpl(id, false, errorCode);
		}
		int output = response.getIndexToOutputData();
		// The 2-byte count sizes both the array and the bytes copied, so a count of 0 gives an
		// empty list.
		long[] wwpns = new long[response.getIntValueFromByteArray(output, 2)];
		// ByteBuffer reads big-endian by default, so each 8-byte WWPN keeps its byte order from
		// the data. A count of 2 copies bytes +4 to +19.
		ByteBuffer data = ByteBuffer.wrap(response.getByteArrayFromRawData(output + 4, 8 * wwpns.length));
		for (int i = 0; i < wwpns.length; i++)
		{
			wwpns[i] = data.getLong();
		}
		return new NIQueryVolumeHostAccessResultImpl(id, wwpns);
	}

	@Override
	protected Class getResultType()
	{
		return NIQueryVolumeHostAccessResult.class;
	}
}
