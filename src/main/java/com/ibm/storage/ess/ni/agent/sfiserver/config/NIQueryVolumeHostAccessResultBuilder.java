package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

/**
 * Builds the per volume results of a volume host access query (order 0x18, sub-order 0x1C).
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
		return new Result(id, successful, errorCode);
	}

	@Override
	protected Class getResultType()
	{
		return NIQueryVolumeHostAccessResult.class;
	}

	/**
	 * The host access result of a volume.
	 */
	private static class Result extends NIConfigResultImpl implements NIQueryVolumeHostAccessResult
	{
		private static final long serialVersionUID = 1L;

		Result(NIResourceID volume, boolean successful, long code)
		{
			super(volume, successful, code);
		}
	}
}
