package com.ibm.storage.ess.ni.application.results.performance;

/**
 * A SledRunner report on a performance class.
 */
public interface NISledRunnerClassReportResult extends NISledRunnerResult {
}
