/*
 * Declares performance queries of three kinds. The sample queries take a resource set and a time
 * window. The current-counter queries take either explicit IDs or a whole ESS (or LSS for
 * volumes). The group-report queries go to both storage nodes and merge the answers. Every method
 * declares the same four server exceptions.
 */
package com.ibm.storage.ess.ni.services;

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

import java.util.Calendar;

/**
 * Performance data: the samples the HMC collects over time, the current counters of volumes,
 * ports, ranks and extent pools, and the performance group reports of the storage nodes.
 */
public interface NIPerformanceService {

    /**
     * The samples kept between startTime and endTime. The sample queries go to the first HMC.
     */
    NISystemSamplesResult getSystemPerformanceSamples(
            NIESSID essId, Calendar startTime, Calendar endTime)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Same time window as the system samples, but per extent pool, so the result is an array.
     */
    NIPoolSamplesResult[] getPoolPerformanceSamples(
            NIExtentPoolID[] resourceIDs, Calendar startTime, Calendar endTime)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes general resource IDs rather than rank IDs, yet returns rank samples.
     */
    NIRankSamplesResult[] getRankPerformanceSamples(
            NIResourceID[] resourceIDs, Calendar startTime, Calendar endTime)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Per I/O port, over the same time window.
     */
    NIPortSamplesResult[] getIOPortPerformanceSamples(
            NIIOPortID[] resourceIDs, Calendar startTime, Calendar endTime)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Current counters of the volumes named.
     */
    NIVolumePerformanceResult[] queryLogicalVolumePerformance(NIVolumeID[] volumeIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Same counters for every volume of one LSS.
     */
    NIVolumePerformanceResult[] queryLogicalVolumePerformance(NILSSID lssID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Per ESS, and returns a result type of its own, separate from the plain volume counters.
     */
    NIVolumePerformanceForSampleResult[] queryLogicalVolumePerformanceForSamples(NIESSID essID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Current counters of the ports named.
     */
    NIPortPerformanceResult[] queryIOPortPerformance(NIIOPortID[] portIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Same counters for every port of the ESS.
     */
    NIPortPerformanceResult[] queryIOPortPerformance(NIESSID essID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Current counters of the ranks named.
     */
    NIRankPerformanceResult[] queryRankPerformance(NIRankID[] rankIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Same counters for every rank of the ESS.
     */
    NIRankPerformanceResult[] queryRankPerformance(NIESSID essID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Current counters of the pools named.
     */
    NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIExtentPoolID[] extentPoolIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Same counters for every pool of the ESS.
     */
    NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIESSID essID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Sent to both nodes of the resource's ESS; the two answers are merged. A report per
     * performance group of the ESS, or of the one given. param1 to param4 are not used.
     */
    NISledRunnerClassReportResult[] getSledRunnerClassReports(
            NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1,
            int param2, int param3, int param4)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Sent to both nodes of the resource's ESS; the two answers are merged. A report for the volume
     * given, else for each volume of the group given (or of the ESS). param1 to param4 are not used.
     */
    NISledRunnerResourceReportResult[] getSledRunnerResourceReports(
            NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1,
            int param2, int param3, int param4)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
