/*
 * Every query here ends at once with NIUnsupportedException carrying one fixed message, whether it
 * asks for samples between two Calendar times or for current figures by volume, port, rank or
 * extent pool. No field is kept and no argument is read, so null IDs, empty arrays or a start
 * after the end fail just like valid calls. Of the exceptions each throws clause lists, only
 * NIUnsupportedException is ever raised.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerClassReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResourceReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

import java.util.Calendar;

/**
 * The performance service over the older communication client. The storage servers it reaches do
 * not offer it, so every operation throws NIUnsupportedException without a request to the server.
 */
public class NIPerformanceServiceImpl implements NIPerformanceService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NIPerformanceServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * The Calendar bounds are neither compared nor copied, so null or equal times reach the same
	 * throw.
	 */
	@Override
	public NISystemSamplesResult getSystemPerformanceSamples(NIESSID essId, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The text names the model, not the query, so a caller that logs only the message cannot
		// tell which call failed.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * An empty pool ID array still throws rather than yielding an empty result array.
	 */
	@Override
	public NIPoolSamplesResult[] getPoolPerformanceSamples(NIExtentPoolID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Declared with NIResourceID rather than NIRankID, but no ID is checked for its kind before
	 * the throw.
	 */
	@Override
	public NIRankSamplesResult[] getRankPerformanceSamples(NIResourceID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Port IDs and time bounds are ignored, and no NIPortSamplesResult is ever built.
	 */
	@Override
	public NIPortSamplesResult[] getIOPortPerformanceSamples(NIIOPortID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Behaves exactly like the overload that takes an LSS ID: no volume is looked up.
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(NIVolumeID[] volumeIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * A null lssID is never dereferenced, so it gives this exception and not a
	 * NullPointerException.
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(NILSSID lssID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No per-sample volume figures are returned for any storage system ID, so callers get no
	 * partial result to fall back on.
	 */
	@Override
	public NIVolumePerformanceForSampleResult[] queryLogicalVolumePerformanceForSamples(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Even an empty port ID array throws, because the array's length is never read.
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(NIIOPortID[] portIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Asking for all ports of a storage system fails the same way as asking for a list of ports.
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Rank IDs are ignored, and the result array is never allocated.
	 */
	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIRankID[] rankIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Fails like the rank ID overload, whichever storage system ID is given.
	 */
	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Extent pool IDs are not validated, so duplicates or nulls in the array go unnoticed.
	 */
	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIExtentPoolID[] extentPoolIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Fails for any storage system ID, as the pool ID overload does.
	 */
	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The four int parameters are not range-checked, so negative or zero values are accepted right
	 * up to the throw.
	 */
	@Override
	public NISledRunnerClassReportResult[] getSledRunnerClassReports(NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1, int param2, int param3, int param4)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Takes the same arguments as the class report method and fails the same way; the group ID may
	 * be null.
	 */
	@Override
	public NISledRunnerResourceReportResult[] getSledRunnerResourceReports(NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1, int param2, int param3, int param4)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
