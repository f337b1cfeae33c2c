/*
 * Reads the foundation fields of a query 53 output into an immutable object.
 * NIMcQuery53ResponseDetailedInfoVer3 uses the pool count to step past the summary entries and
 * reach the detailed entry.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * The 32-byte foundation data that starts the output of a query 53 response: the length of the
 * output data, foundation included, at +0 (4 bytes) and the count of extent pools, that is of
 * 8-byte summary entries following the foundation, at +4 (2 bytes).
 */
public class NIMcQuery53ResponseHeader
{
	private static final int LENGTH_OF_DATA_OFFSET = 0;
	private static final int COUNT_OF_POOLS_OFFSET = 4;

	private final int lengthOfData;
	private final int countOfPools;

	private NIMcQuery53ResponseHeader(int lengthOfData, int countOfPools)
	{
		this.lengthOfData = lengthOfData;
		this.countOfPools = countOfPools;
	}

	/**
	 * The offsets count from the response's output data index, not from the start of the raw
	 * buffer. The pool count is read from 2 bytes only.
	 */
	public static NIMcQuery53ResponseHeader extractHeader(NIResponseData response)
	{
		int output = response.getIndexToOutputData();
		return new NIMcQuery53ResponseHeader(response.getIntValueFromByteArray(output + LENGTH_OF_DATA_OFFSET, 4),
				response.getIntValueFromByteArray(output + COUNT_OF_POOLS_OFFSET, 2));
	}

	public int getLengthOfData()
	{
		return lengthOfData;
	}

	public int getCountOfPools()
	{
		return countOfPools;
	}
}
