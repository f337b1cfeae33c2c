package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

/**
 * Builds the per volume results of a volume initialization status query (order 0x18, sub-order
 * 0x46).
 */
public class NIVolInitStatusBuilder extends NIConfigResultsBuilder
{
	public NIVolInitStatusBuilder(NIVolumeID[] volumes)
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
		return NIQueryVolInitStatus.class;
	}

	/**
	 * The initialization status result of a volume.
	 */
	private static class Result extends NIConfigResultImpl implements NIQueryVolInitStatus
	{
		private static final long serialVersionUID = 1L;

		Result(NIResourceID volume, boolean successful, long code)
		{
			super(volume, successful, code);
		}
	}
}
