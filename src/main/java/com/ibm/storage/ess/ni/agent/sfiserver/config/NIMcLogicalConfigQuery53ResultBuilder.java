/*
 * Turns query 53 responses into results kept in slots: one slot for a summary query, or one per
 * requested pool for a detailed query, where each response names its slot by the pool index in its
 * ESSNI data. buildResults walks a chain of responses and may be called more than once, adding to
 * the received count that resultsComplete checks against the slot count. getResults then fills any
 * slot still empty with a failed result. A null pools array marks a summary query, and resourceOf
 * and notRead branch on it.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Builds the results of query 53 (order 0x18, sub-order 0x53). A summary query has one response
 * and gives one result. A detailed query has one response per extent pool, whose ESSNI data holds
 * the pool's index (4 bytes), and gives an array with a result per pool carrying the details in
 * the version of the query mode (2: version 2, 3: version 3, otherwise version 1).
 */
public class NIMcLogicalConfigQuery53ResultBuilder implements NIResultsBuilder
{
	private static final Logger logger = NILoggerFactory.getLogger(NIMcLogicalConfigQuery53ResultBuilder.class);

	/** The code of a successful response that held no complete pool entry. */
	private static final int INFO_NOT_AVAILABLE = -1099693824;

	/**
	 * The image of every result in a summary query; in a detailed query, the first pool's image,
	 * or null when no pools were given.
	 */
	private final NIESSID ess;
	/**
	 * Null marks a summary query; otherwise slot i belongs to pools[i], and a response's ESSNI
	 * index must fall in 0 to length - 1.
	 */
	private final NIExtentPoolID[] pools;
	private final int queryMode;
	private final NIMcLogicalConfigQuery53Result[] results;
	/**
	 * Counts every response handled, across all calls to buildResults.
	 */
	private int received = 0;

	/**
	 * A summary query of the storage image.
	 */
	public NIMcLogicalConfigQuery53ResultBuilder(NIESSID ess)
	{
		this.ess = ess;
		this.pools = null;
		this.queryMode = 0;
		this.results = new NIMcLogicalConfigQuery53Result[1];
	}

	/**
	 * A detailed query of the given pools.
	 */
	public NIMcLogicalConfigQuery53ResultBuilder(NIExtentPoolID[] epIDs, int queryMode)
	{
		// An empty array gives zero slots, so resultsComplete is true at once and getResults
		// returns an empty array.
		this.ess = (epIDs.length > 0) ? epIDs[0].getESS() : null;
		this.pools = epIDs;
		this.queryMode = queryMode;
		this.results = new NIMcLogicalConfigQuery53Result[epIDs.length];
	}

	@Override
	public void buildResults(NIResponseData response)
	{
		// One-byte count of responses in this chain. The do-while handles the current response
		// before testing, so a count of 0 still handles one. With a count of 3, responses 1 to 3
		// are handled and processed reaches 4, which ends the loop; a chain that ends early also
		// ends it.
		int count = response.getIntValueFromByteArray(response.getIndexToNumberOfRequests(), 1);
		int processed = 1;
		do
		{
			// The slot is always 0 in a summary query; otherwise it is the 4-byte index that the
			// detailed request put in the ESSNI data.
			int index = (pools == null) ? 0 : response.getIntValueFromByteArray(response.getIndexToEssniData(), 4);
			int code = NIConfigResultsBuilder.getErrorCode(response);
			// These failure defaults stand whenever the error code is nonzero.
			NIMcQuery53ResponseSummaryInfo[] summary = new NIMcQuery53ResponseSummaryInfo[0];
			NIMcQuery53ResponseDetailedInfo detail = null;
			if (code == 0)
			{
				// The summary is read in a detailed query too, so every pool's result carries the
				// whole pool list.
				summary = NIMcQuery53ResponseSummaryInfo.extractSummaryInfo(response);
				if (pools != null)
				{
					detail = (queryMode == 3) ? NIMcQuery53ResponseDetailedInfoVer3.extractDetailedInfo(response)
							: (queryMode == 2) ? NIMcQuery53ResponseDetailedInfoVer2.extractDetailedInfo(response)
									: NIMcQuery53ResponseDetailedInfoVer1.extractDetailedInfo(response);
					// An entry that is not valid turns the response into a failure, but the
					// summary already read is kept.
					code = detail.IsInfoValid() ? 0 : INFO_NOT_AVAILABLE;
				}
			}
			if (code != 0)
			{
				logger.error("Config >>> 53: Failed for TagID: " + response.getPaIoctlTagID() + " Failure Error Code: " + Integer.toHexString(code));
				// Replaces any incomplete detail with a not-read entry that holds the requested
				// pool number, so the caller still sees which pool failed.
				detail = notRead(index);
			}
			else
			{
				logger.debug_general("Config >>> 53: Good response for TagID: " + response.getPaIoctlTagID()
						+ ((detail != null) ? " " + detail.toSimpleString() : ""));
			}
			// Success follows a zero code. A later response for the same slot replaces this
			// result.
			results[index] = new NIMcLogicalConfigQuery53ResultImpl(resourceOf(index), code == 0, code, summary, detail);
			received++;
			processed++;
		}
		while (processed <= count && response.getNextResponse());
	}

	private NIESSID resourceOf(int index)
	{
		return (pools == null) ? ess : pools[index].getESS();
	}

	/**
	 * The details of a pool whose entry could not be read, or null for a summary query.
	 */
	private NIMcQuery53ResponseDetailedInfo notRead(int index)
	{
		if (pools == null)
		{
			return null;
		}
		// Only the pool number comes from the request; every other value is whatever that
		// version's not-read constructor sets (in version 3, every count is -1).
		int pool = pools[index].getExtentPoolNumber();
		return (queryMode == 3) ? new NIMcQuery53ResponseDetailedInfoVer3(pool)
				: (queryMode == 2) ? new NIMcQuery53ResponseDetailedInfoVer2(pool) : new NIMcQuery53ResponseDetailedInfoVer1(pool);
	}

	/**
	 * One result for a summary query, an array of a result per pool for a detailed query; a pool
	 * without a response gets a failed result.
	 */
	@Override
	public Object getResults()
	{
		// Runs on each call, so an empty slot gets a failed result with the TIMEOUT code of
		// NIPathingReturnCodes. A response handled after this call overwrites that result.
		for (int i = 0; i < results.length; i++)
		{
			if (results[i] == null)
			{
				results[i] = new NIMcLogicalConfigQuery53ResultImpl(resourceOf(i), false, new NIPathingReturnCodes(NIPathingReturnCodes.TIMEOUT).getErrorCode(),
						new NIMcQuery53ResponseSummaryInfo[0], notRead(i));
			}
		}
		// A summary query gives the single result itself. A detailed query gives a copy of the
		// array, so a caller that replaces entries does not change the builder's slots.
		return (pools == null) ? results[0] : results.clone();
	}

	@Override
	public boolean resultsComplete()
	{
		return received >= results.length;
	}
}
