package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

import java.lang.reflect.Array;

/**
 * Builds one result per resource from the responses to a request whose channel programs each
 * carry, in the first 4 bytes of their ESSNI data, the index of their resource. Subclasses build
 * results of other kinds from the output data.
 */
public class NIConfigResultsBuilder implements NIResultsBuilder
{
	private static final Logger logger = NILoggerFactory.getLogger(NIConfigResultsBuilder.class);

	protected final NIResourceID[] ids;
	private final NIResult[] results;
	private final boolean[] failed;
	private final int expected;
	private int received = 0;

	/**
	 * @param ids the resources, in the order of the indexes the request carries
	 * @param responsesPerResource how many responses each resource gets
	 */
	public NIConfigResultsBuilder(NIResourceID[] ids, int responsesPerResource)
	{
		this.ids = ids;
		this.results = new NIResult[ids.length];
		this.failed = new boolean[ids.length];
		this.expected = ids.length * responsesPerResource;
	}

	@Override
	public void buildResults(NIResponseData response)
	{
		int count = response.getIntValueFromByteArray(response.getIndexToNumberOfRequests(), 1);
		int processed = 1;
		do
		{
			int index = indexOf(response);
			int errorCode = getErrorCode(response);
			if (errorCode != 0)
			{
				logger.error("Config >>> Request " + response.getPaIoctlTagID() + " failed for " + ids[index] + ": "
						+ Integer.toHexString(errorCode));
			}
			if (!failed[index])
			{
				results[index] = createResult(ids[index], response, errorCode == 0, errorCode);
				failed[index] = errorCode != 0;
			}
			received++;
			processed++;
		}
		while (processed <= count && response.getNextResponse());
	}

	/**
	 * The index of the resource of the current response; by default the first 4 bytes of its
	 * ESSNI data.
	 */
	protected int indexOf(NIResponseData response)
	{
		return response.getIntValueFromByteArray(response.getIndexToEssniData(), 4);
	}

	/**
	 * The result of one resource; by default an NIConfigResult.
	 */
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		return new NIConfigResultImpl(id, successful, errorCode);
	}

	/**
	 * The interface of the results, the component type of the array {@link #getResults()} gives.
	 */
	protected Class getResultType()
	{
		return NIConfigResult.class;
	}

	/**
	 * The results in resource order; a resource without a response gets a failed result.
	 */
	@Override
	public Object getResults()
	{
		Object array = Array.newInstance(getResultType(), results.length);
		for (int i = 0; i < results.length; i++)
		{
			Array.set(array, i, (results[i] != null) ? results[i]
					: createResult(ids[i], null, false, new NIPathingReturnCodes(NIPathingReturnCodes.TIMEOUT).getErrorCode()));
		}
		return array;
	}

	@Override
	public boolean resultsComplete()
	{
		return received >= expected;
	}

	/**
	 * 0 when the response is successful; otherwise the error code of the command (that of a
	 * refused request when it has none), of the sense data, or of the pathing return code.
	 */
	public static int getErrorCode(NIResponseData response)
	{
		if (!response.wasCommandSuccessful())
		{
			return (response.getErrorCode() != 0) ? response.getErrorCode()
					: new NIPathingReturnCodes(NIPathingReturnCodes.INVALID_REQUEST).getErrorCode();
		}
		NIPathingReturnCodes pathingReturnCodes = new NIPathingReturnCodes(response.getPaIoctlReturnCode());
		if (pathingReturnCodes.isResponseSuccessful())
		{
			return 0;
		}
		return pathingReturnCodes.doesErrorHaveSenseData() ? response.getErrorCode() : pathingReturnCodes.getErrorCode();
	}
}
