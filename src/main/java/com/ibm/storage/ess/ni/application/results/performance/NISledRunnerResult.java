package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * A report of the SledRunner performance monitor.
 */
public interface NISledRunnerResult extends NIResult {
}
