package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a file import to an HMC.
 */
public interface NIImportFileResult extends NIResult {
}
