/*
 * Returns the name of the export file as a String beside the outcome of the export.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The outcome of a performance sample export: the file written.
 */
public interface NIExportSamplesResult extends NIResult {

  String getFileName();
}
