package com.ibm.storage.ess.ni.application.results.performance;

/**
 * A SledRunner report on a resource.
 */
public interface NISledRunnerResourceReportResult extends NISledRunnerResult {
}
